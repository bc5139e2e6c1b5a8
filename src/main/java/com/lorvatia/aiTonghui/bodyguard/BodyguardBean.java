/*
 * One text entry with its change time, readable only through getters.
 */
package com.lorvatia.aiTonghui.bodyguard;

public class BodyguardBean {
	private String changeTime;
	private String content;

	public String getChangeTime() {
		return changeTime;
	}

	public String getContent() {
		return content;
	}
}
