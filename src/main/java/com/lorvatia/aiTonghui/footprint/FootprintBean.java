/*
 * Growth record page data: a cover photo path, an isPublisher value kept as text, and a list of
 * Growths entries. Each Growths holds one record's id, time, text, author and photo path, all
 * exposed through getters only.
 */
package com.lorvatia.aiTonghui.footprint;

import java.util.ArrayList;
import java.util.List;

public class FootprintBean {
	private String growthPhoto;
	private String isPublisher;
	private List<Growths> growths = new ArrayList<>();

	public String getGrowthPhoto() {
		return growthPhoto;
	}

	public String getIsPublisher() {
		return isPublisher;
	}

	public List<Growths> getGrowths() {
		return growths;
	}

	public static class Growths {
		private String id;
		private String changeTime;
		private String content;
		private String user;
		private String photo;

		public String getId() {
			return id;
		}

		public String getChangeTime() {
			return changeTime;
		}

		public String getContent() {
			return content;
		}

		public String getUser() {
			return user;
		}

		public String getPhoto() {
			return photo;
		}
	}
}
