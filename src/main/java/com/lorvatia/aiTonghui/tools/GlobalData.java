/*
 * Process-wide static state shared across screens. userData stays null until a user is set, and
 * HttpUtils.getParams reads it for userId. The three page counters start at 1, next to the message
 * and post lists.
 */
package com.lorvatia.aiTonghui.tools;

import java.util.ArrayList;
import java.util.List;

import com.lorvatia.aiTonghui.message.MessageBean;
import com.lorvatia.aiTonghui.personal.SendWordBean;

public class GlobalData {
	public static UserData userData = null;
	public static int pushData;
	public static int pushData2;
	public static String babyShareDelete = "";
	public static int systemMessPageNo = 1;
	public static List<MessageBean> systemMessBeanList = new ArrayList<>();
	public static int deanInformPageNo = 1;
	public static List<MessageBean> deanInformBeanList = new ArrayList<>();
	public static int sendInformPageNo = 1;
	public static List<SendWordBean> sendBeanList = new ArrayList<>();
}
