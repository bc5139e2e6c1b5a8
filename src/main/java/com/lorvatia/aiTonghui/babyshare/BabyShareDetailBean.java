package com.lorvatia.aiTonghui.babyshare;

import com.lorvatia.aiTonghui.personal.SendWordBean;

import java.util.ArrayList;
import java.util.List;

public class BabyShareDetailBean {
	private String id;
	private String isPraise;
	private String userId;
	private String user;
	private String userPhoto;
	private String babyAge;
	private String changeTime;
	private String title;
	private String content;
	private List<String> photos = new ArrayList<>();
	private List<String> praises = new ArrayList<>();
	private List<Comments> comments = new ArrayList<>();

	public String getId() {
		return id;
	}

	public String getIsPraise() {
		return isPraise;
	}

	public void setIsPraise(String isPraise) {
		this.isPraise = isPraise;
	}

	public String getUserId() {
		return userId;
	}

	public String getUser() {
		return user;
	}

	public String getUserPhoto() {
		return userPhoto;
	}

	public String getBabyAge() {
		return babyAge;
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

	public List<String> getPraises() {
		return praises;
	}

	public List<Comments> getComments() {
		return comments;
	}

	/** Same JSON as SendWordBean.Comments; Comments.Details is inherited from it. */
	public static class Comments extends SendWordBean.Comments {
	}
}
