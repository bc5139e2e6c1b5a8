/*
 * A message with title, plain and HTML content, photo path, time and a user id, all as text,
 * exposed only through getters.
 */
package com.lorvatia.aiTonghui.message;

public class MessageBean {
	private String id;
	private String title;
	private String content;
	private String photo;
	private String changeTime;
	private String htmlContent;
	private String userId;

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

	public String getHtmlContent() {
		return htmlContent;
	}

	public String getUserId() {
		return userId;
	}
}
