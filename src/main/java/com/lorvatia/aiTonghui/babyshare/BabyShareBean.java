/*
 * Read-only data for one shared post: poster name and avatar, time, title, text and photo paths.
 * Only getters exist, and photos starts as an empty list rather than null.
 */
package com.lorvatia.aiTonghui.babyshare;

import java.util.ArrayList;
import java.util.List;

public class BabyShareBean {
	private String id;
	private String user;
	private String userPhoto;
	private String changeTime;
	private String title;
	private String content;
	private List<String> photos = new ArrayList<>();

	public String getId() {
		return id;
	}

	public String getUser() {
		return user;
	}

	public String getUserPhoto() {
		return userPhoto;
	}

	public String getChangeTime() {
		return changeTime;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public List<String> getPhotos() {
		return photos;
	}
}
