/*
 * Gson model for one post: its text fields, a list of photos, and a thread of comments in which
 * each comment holds its own list of detail entries. GlobalData.sendBeanList keeps a list of
 * these.
 */
package com.lorvatia.aiTonghui.personal;

import java.util.ArrayList;
import java.util.List;

public class SendWordBean {
	private String id;
	private String changeTime;
	private String jiyu;
	private String photo;
	private String kits;
	private String user;
	/** JSON text of a List<Content>, 11 entries. */
	private String content;
	/**
	 * Both lists start out empty, so a post whose JSON has no photos or comments key still gives
	 * an empty list, not null.
	 */
	private List<String> photos = new ArrayList<>();
	private List<Comments> comments = new ArrayList<>();

	public String getId() {
		return id;
	}

	public String getChangeTime() {
		return changeTime;
	}

	public String getJiyu() {
		return jiyu;
	}

	public String getPhoto() {
		return photo;
	}

	public String getKits() {
		return kits;
	}

	public String getUser() {
		return user;
	}

	public String getContent() {
		return content;
	}

	public List<String> getPhotos() {
		return photos;
	}

	public List<Comments> getComments() {
		return comments;
	}

	/**
	 * Gson does not fill this type from content; the content string has to be parsed separately
	 * into Content items.
	 */
	public static class Content {
		private String value;
		private String note;

		public String getValue() {
			return value;
		}

		public String getNote() {
			return note;
		}
	}

	/** Also the base of FootprintDetailBean.Comments and BabyShareDetailBean.Comments. */
	public static class Comments {
		private String id;
		private String user;
		private String changeTime;
		private String content;
		private String userPhoto;
		/**
		 * Starts empty for the same reason as the post's lists; each Details entry carries only a
		 * time and a text.
		 */
		private List<Details> details = new ArrayList<>();

		public String getId() {
			return id;
		}

		public String getUser() {
			return user;
		}

		public String getChangeTime() {
			return changeTime;
		}

		public String getContent() {
			return content;
		}

		public String getUserPhoto() {
			return userPhoto;
		}

		public List<Details> getDetails() {
			return details;
		}

		public static class Details {
			private String changeTime;
			private String content;

			public String getChangeTime() {
				return changeTime;
			}

			public String getContent() {
				return content;
			}
		}
	}
}
