/*
 * Holds one baby's detail record and a flag about the requester, all as plain string fields with
 * getters and setters. The outer class pairs isPublisher with a nested Baby. Baby carries the
 * child's own data, its class and kindergarten, and an account, an id and a name for each related
 * adult.
 */
package com.lorvatia.aiTonghui.personal;

public class BabyDetailBean {
	/**
	 * Stored as a String, not a boolean, so callers have to compare its text themselves.
	 */
	private String isPublisher;
	/**
	 * Null until set, and getBaby then returns null, so callers must check it before reading
	 * nested fields.
	 */
	private Baby baby;

	public String getIsPublisher() {
		return isPublisher;
	}

	public void setIsPublisher(String isPublisher) {
		this.isPublisher = isPublisher;
	}

	public Baby getBaby() {
		return baby;
	}

	public void setBaby(Baby baby) {
		this.baby = baby;
	}

	/**
	 * Static, so a Baby can be created without an enclosing BabyDetailBean instance.
	 */
	public static class Baby {
		/**
		 * Every field is a String, including age, birth and growthCount, so numbers and dates are
		 * held as text and must be parsed by whoever reads them.
		 */
		private String age;
		/**
		 * babyPhoto and photo are separate fields with their own accessors; neither is derived
		 * from the other.
		 */
		private String babyPhoto;
		private String birth;
		private String changeTime;
		private String classId;
		private String classes;
		/**
		 * Each related person uses the same trio of Account, Id and Name fields. They are set and
		 * read independently, so one can be filled while the others stay null.
		 */
		private String fatherAccount;
		private String fatherId;
		private String fatherName;
		/**
		 * grandfather and grandpa, and grandmother and grandma, are distinct field sets with their
		 * own accessors, and nothing here keeps them in sync.
		 */
		private String grandfatherAccount;
		private String grandfatherId;
		private String grandfatherName;
		private String grandmaAccount;
		private String grandmaId;
		private String grandmaName;
		private String grandmotherAccount;
		private String grandmotherId;
		private String grandmotherName;
		private String grandpaAccount;
		private String grandpaId;
		private String grandpaName;
		/**
		 * Held as text, so a count such as "12" must be parsed before any arithmetic.
		 */
		private String growthCount;
		private String id;
		private String kindergarten;
		private String kindergartenId;
		private String motherAccount;
		private String motherId;
		private String motherName;
		private String name;
		private String parentAccount;
		private String parentId;
		private String parentName;
		private String photo;
		private String push;
		private String sex;
		private String teacherAccount;
		private String teacherId;
		private String teacherName;
		private String updateFlag;

		/**
		 * Each accessor below only reads or writes its matching field, with no checks, defaults or
		 * conversion.
		 */
		public String getAge() {
			return age;
		}

		public void setAge(String age) {
			this.age = age;
		}

		public String getBabyPhoto() {
			return babyPhoto;
		}

		public void setBabyPhoto(String babyPhoto) {
			this.babyPhoto = babyPhoto;
		}

		public String getBirth() {
			return birth;
		}

		public void setBirth(String birth) {
			this.birth = birth;
		}

		public String getChangeTime() {
			return changeTime;
		}

		public void setChangeTime(String changeTime) {
			this.changeTime = changeTime;
		}

		public String getClassId() {
			return classId;
		}

		public void setClassId(String classId) {
			this.classId = classId;
		}

		public String getClasses() {
			return classes;
		}

		public void setClasses(String classes) {
			this.classes = classes;
		}

		public String getFatherAccount() {
			return fatherAccount;
		}

		public void setFatherAccount(String fatherAccount) {
			this.fatherAccount = fatherAccount;
		}

		public String getFatherId() {
			return fatherId;
		}

		public void setFatherId(String fatherId) {
			this.fatherId = fatherId;
		}

		public String getFatherName() {
			return fatherName;
		}

		public void setFatherName(String fatherName) {
			this.fatherName = fatherName;
		}

		public String getGrandfatherAccount() {
			return grandfatherAccount;
		}

		public void setGrandfatherAccount(String grandfatherAccount) {
			this.grandfatherAccount = grandfatherAccount;
		}

		public String getGrandfatherId() {
			return grandfatherId;
		}

		public void setGrandfatherId(String grandfatherId) {
			this.grandfatherId = grandfatherId;
		}

		public String getGrandfatherName() {
			return grandfatherName;
		}

		public void setGrandfatherName(String grandfatherName) {
			this.grandfatherName = grandfatherName;
		}

		public String getGrandmaAccount() {
			return grandmaAccount;
		}

		public void setGrandmaAccount(String grandmaAccount) {
			this.grandmaAccount = grandmaAccount;
		}

		public String getGrandmaId() {
			return grandmaId;
		}

		public void setGrandmaId(String grandmaId) {
			this.grandmaId = grandmaId;
		}

		public String getGrandmaName() {
			return grandmaName;
		}

		public void setGrandmaName(String grandmaName) {
			this.grandmaName = grandmaName;
		}

		public String getGrandmotherAccount() {
			return grandmotherAccount;
		}

		public void setGrandmotherAccount(String grandmotherAccount) {
			this.grandmotherAccount = grandmotherAccount;
		}

		public String getGrandmotherId() {
			return grandmotherId;
		}

		public void setGrandmotherId(String grandmotherId) {
			this.grandmotherId = grandmotherId;
		}

		public String getGrandmotherName() {
			return grandmotherName;
		}

		public void setGrandmotherName(String grandmotherName) {
			this.grandmotherName = grandmotherName;
		}

		public String getGrandpaAccount() {
			return grandpaAccount;
		}

		public void setGrandpaAccount(String grandpaAccount) {
			this.grandpaAccount = grandpaAccount;
		}

		public String getGrandpaId() {
			return grandpaId;
		}

		public void setGrandpaId(String grandpaId) {
			this.grandpaId = grandpaId;
		}

		public String getGrandpaName() {
			return grandpaName;
		}

		public void setGrandpaName(String grandpaName) {
			this.grandpaName = grandpaName;
		}

		public String getGrowthCount() {
			return growthCount;
		}

		public void setGrowthCount(String growthCount) {
			this.growthCount = growthCount;
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getKindergarten() {
			return kindergarten;
		}

		public void setKindergarten(String kindergarten) {
			this.kindergarten = kindergarten;
		}

		public String getKindergartenId() {
			return kindergartenId;
		}

		public void setKindergartenId(String kindergartenId) {
			this.kindergartenId = kindergartenId;
		}

		public String getMotherAccount() {
			return motherAccount;
		}

		public void setMotherAccount(String motherAccount) {
			this.motherAccount = motherAccount;
		}

		public String getMotherId() {
			return motherId;
		}

		public void setMotherId(String motherId) {
			this.motherId = motherId;
		}

		public String getMotherName() {
			return motherName;
		}

		public void setMotherName(String motherName) {
			this.motherName = motherName;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getParentAccount() {
			return parentAccount;
		}

		public void setParentAccount(String parentAccount) {
			this.parentAccount = parentAccount;
		}

		public String getParentId() {
			return parentId;
		}

		public void setParentId(String parentId) {
			this.parentId = parentId;
		}

		public String getParentName() {
			return parentName;
		}

		public void setParentName(String parentName) {
			this.parentName = parentName;
		}

		public String getPhoto() {
			return photo;
		}

		public void setPhoto(String photo) {
			this.photo = photo;
		}

		public String getPush() {
			return push;
		}

		public void setPush(String push) {
			this.push = push;
		}

		public String getSex() {
			return sex;
		}

		public void setSex(String sex) {
			this.sex = sex;
		}

		public String getTeacherAccount() {
			return teacherAccount;
		}

		public void setTeacherAccount(String teacherAccount) {
			this.teacherAccount = teacherAccount;
		}

		public String getTeacherId() {
			return teacherId;
		}

		public void setTeacherId(String teacherId) {
			this.teacherId = teacherId;
		}

		public String getTeacherName() {
			return teacherName;
		}

		public void setTeacherName(String teacherName) {
			this.teacherName = teacherName;
		}

		public String getUpdateFlag() {
			return updateFlag;
		}

		public void setUpdateFlag(String updateFlag) {
			this.updateFlag = updateFlag;
		}
	}
}
