/*
 * Holds the user record that Gson reads from getUserMsg.do's data field. PersonalActivity shows
 * nickname, phone and vip, and hands nickname and vip on to the screens it opens.
 */
package com.lorvatia.aiTonghui.personal;

/** getUserMsg.do data; vip = days left as a numeric string. */
public class PersonalBean {
	private String id;
	private String nickname;
	private String phone;
	private String photo;
	private String vip;
	private String roleId;

	public String getId() {
		return id;
	}

	public String getNickname() {
		return nickname;
	}

	public String getPhone() {
		return phone;
	}

	public String getPhoto() {
		return photo;
	}

	public String getVip() {
		return vip;
	}

	public String getRoleId() {
		return roleId;
	}
}
