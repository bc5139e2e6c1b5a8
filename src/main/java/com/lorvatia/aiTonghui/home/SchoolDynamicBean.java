/*
 * One school news item with title, text, photo path and time, as shown by SchoolDynamicAdapter. It
 * is Serializable for Intent extras.
 */
package com.lorvatia.aiTonghui.home;

import java.io.Serializable;

public class SchoolDynamicBean implements Serializable {
	private String id;
	private String title;
	private String content;
	private String photo;
	private String changeTime;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getPhoto() {
		return photo;
	}

	public String getChangeTime() {
		return changeTime;
	}
}
