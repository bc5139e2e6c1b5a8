/*
 * One baby's summary: id, name, photo, sex, age, growth count, kindergarten and class, all as
 * text. It is Serializable for Intent extras and defines only getters.
 */
package com.lorvatia.aiTonghui.footprint;

import java.io.Serializable;

public class SelectBBListBean implements Serializable {
	private String id;
	private String name;
	private String photo;
	private String sex;
	private String age;
	private String growthCount;
	private String kindergarten;
	private String classes;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPhoto() {
		return photo;
	}

	public String getSex() {
		return sex;
	}

	public String getAge() {
		return age;
	}

	public String getGrowthCount() {
		return growthCount;
	}

	public String getKindergarten() {
		return kindergarten;
	}

	public String getClasses() {
		return classes;
	}
}
