package com.lorvatia.aiTonghui.personal;

import com.lorvatia.aiTonghui.footprint.SelectBBListBean;

/** Same getBabys.do item as SelectBBListBean. */
public class BBListBean extends SelectBBListBean {
}
