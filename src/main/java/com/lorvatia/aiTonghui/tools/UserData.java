/*
 * The signed-in user, held in GlobalData.userData; HttpUtils.getParams sends its id as userId.
 */
package com.lorvatia.aiTonghui.tools;

public class UserData {
	private String id;
	private String phone;
	private String nickname;
	private String roleId;

	public String getId() {
		return id;
	}

	public String getPhone() {
		return phone;
	}

	public String getNickname() {
		return nickname;
	}

	public String getRoleId() {
		return roleId;
	}
}
