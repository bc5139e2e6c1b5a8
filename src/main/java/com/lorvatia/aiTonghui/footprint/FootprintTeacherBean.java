/*
 * A class with its teacher's id, real name and photo path. It is Serializable so it can travel in
 * Intent or Bundle extras.
 */
package com.lorvatia.aiTonghui.footprint;

import java.io.Serializable;

/** One class of a kindergarten with its teacher (getClasses.do). */
public class FootprintTeacherBean implements Serializable {
	private String id;
	private String name;
	private String teacherId;
	private String teacherTrueName;
	private String teacherPhoto;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getTeacherId() {
		return teacherId;
	}

	public String getTeacherTrueName() {
		return teacherTrueName;
	}

	public String getTeacherPhoto() {
		return teacherPhoto;
	}
}
