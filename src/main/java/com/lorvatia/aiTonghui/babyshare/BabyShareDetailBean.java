package com.lorvatia.aiTonghui.babyshare;

import com.lorvatia.aiTonghui.footprint.FootprintDetailBean;

/** A post's detail: a growth record's fields (praise, photos, comments) plus the poster and title. */
public class BabyShareDetailBean extends FootprintDetailBean {
	private String userId;
	private String userPhoto;
	private String babyAge;
	private String title;

	public String getUserId() {
		return userId;
	}

	public String getUserPhoto() {
		return userPhoto;
	}

	public String getBabyAge() {
		return babyAge;
	}

	public String getTitle() {
		return title;
	}
}
