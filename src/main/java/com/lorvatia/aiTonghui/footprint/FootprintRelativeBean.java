/*
 * Groups a baby, six family roles and a teacher, each as a Person holding an id, name, photo path
 * and a count kept as text.
 */
package com.lorvatia.aiTonghui.footprint;

/** getParents.do data; an empty slot has id "". */
public class FootprintRelativeBean {
	/**
	 * Every Person is created up front, so each getter returns an object even when no data arrived
	 * for that role.
	 */
	private Person baby = new Person();
	private Person mother = new Person();
	private Person father = new Person();
	private Person grandpa = new Person();
	private Person grandfather = new Person();
	private Person grandma = new Person();
	private Person grandmother = new Person();
	private Person teacher = new Person();

	public Person getBaby() {
		return baby;
	}

	public Person getMother() {
		return mother;
	}

	public Person getFather() {
		return father;
	}

	public Person getGrandpa() {
		return grandpa;
	}

	public Person getGrandfather() {
		return grandfather;
	}

	public Person getGrandma() {
		return grandma;
	}

	public Person getGrandmother() {
		return grandmother;
	}

	public Person getTeacher() {
		return teacher;
	}

	public static class Person {
		private String id = "";
		private String name = "";
		private String photo = "";
		/**
		 * The count starts as the text 0, not a number, so callers must parse it themselves.
		 */
		private String count = "0";

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getPhoto() {
			return photo;
		}

		public String getCount() {
			return count;
		}
	}
}
