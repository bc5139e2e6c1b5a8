/*
 * Detail of one growth record: text, author, time, photo paths, praising users, comments and an
 * isPraise text value. All three lists start empty instead of null. isPraise is the only field
 * with a setter, so it alone can change after the bean is filled.
 */
package com.lorvatia.aiTonghui.footprint;

import com.lorvatia.aiTonghui.personal.SendWordBean;

import java.util.ArrayList;
import java.util.List;

public class FootprintDetailBean {
	private String id;
	private String isPraise;
	private String content;
	private String user;
	private String changeTime;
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

	public String getContent() {
		return content;
	}

	public String getUser() {
		return user;
	}

	public String getChangeTime() {
		return changeTime;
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
