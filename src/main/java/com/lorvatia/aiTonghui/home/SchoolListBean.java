/*
 * A school's id and name, Serializable, as listed by SchoolListAdapter.
 */
package com.lorvatia.aiTonghui.home;

import java.io.Serializable;

public class SchoolListBean implements Serializable {
	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
