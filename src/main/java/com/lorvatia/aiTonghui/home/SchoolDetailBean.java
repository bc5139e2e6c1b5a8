package com.lorvatia.aiTonghui.home;

import java.io.Serializable;
import java.util.List;

public class SchoolDetailBean implements Serializable{
	private String address;
	private String changeTime;
	private String faculty;
	private String features;
	private String htmlFaculty;
	private String htmlFeatures;
	private String htmlIntroduce;
	private String id;
	private String introduce;
	private String kindergartenId;
	private List<String> moment;
	private String phone;
	private List<String> top;
	private String updateFlag;
	/**
	 * @return the changeTime
	 */
	public String getChangeTime() {
		return changeTime;
	}
	/**
	 * @param changeTime the changeTime to set
	 */
	public void setChangeTime(String changeTime) {
		this.changeTime = changeTime;
	}
	/**
	 * @return the faculty
	 */
	public String getFaculty() {
		return faculty;
	}
	/**
	 * @param faculty the faculty to set
	 */
	public void setFaculty(String faculty) {
		this.faculty = faculty;
	}
	/**
	 * @return the features
	 */
	public String getFeatures() {
		return features;
	}
	/**
	 * @param features the features to set
	 */
	public void setFeatures(String features) {
		this.features = features;
	}
	/**
	 * @return the htmlFaculty
	 */
	public String getHtmlFaculty() {
		return htmlFaculty;
	}
	/**
	 * @param htmlFaculty the htmlFaculty to set
	 */
	public void setHtmlFaculty(String htmlFaculty) {
		this.htmlFaculty = htmlFaculty;
	}
	/**
	 * @return the htmlFeatures
	 */
	public String getHtmlFeatures() {
		return htmlFeatures;
	}
	/**
	 * @param htmlFeatures the htmlFeatures to set
	 */
	public void setHtmlFeatures(String htmlFeatures) {
		this.htmlFeatures = htmlFeatures;
	}
	/**
	 * @return the htmlIntroduce
	 */
	public String getHtmlIntroduce() {
		return htmlIntroduce;
	}
	/**
	 * @param htmlIntroduce the htmlIntroduce to set
	 */
	public void setHtmlIntroduce(String htmlIntroduce) {
		this.htmlIntroduce = htmlIntroduce;
	}
	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}
	/**
	 * @param id the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}
	/**
	 * @return the introduce
	 */
	public String getIntroduce() {
		return introduce;
	}
	/**
	 * @param introduce the introduce to set
	 */
	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}
	/**
	 * @return the address
	 */
	public String getAddress() {
		return address;
	}
	/**
	 * @param address the address to set
	 */
	public void setAddress(String address) {
		this.address = address;
	}
	/**
	 * @return the phone
	 */
	public String getPhone() {
		return phone;
	}
	/**
	 * @param phone the phone to set
	 */
	public void setPhone(String phone) {
		this.phone = phone;
	}
	/**
	 * @return the kindergartenId
	 */
	public String getKindergartenId() {
		return kindergartenId;
	}
	/**
	 * @param kindergartenId the kindergartenId to set
	 */
	public void setKindergartenId(String kindergartenId) {
		this.kindergartenId = kindergartenId;
	}
	/**
	 * @return the moment
	 */
	public List<String> getMoment() {
		return moment;
	}
	/**
	 * @param moment the moment to set
	 */
	public void setMoment(List<String> moment) {
		this.moment = moment;
	}
	/**
	 * @return the top
	 */
	public List<String> getTop() {
		return top;
	}
	/**
	 * @param top the top to set
	 */
	public void setTop(List<String> top) {
		this.top = top;
	}
	/**
	 * @return the updateFlag
	 */
	public String getUpdateFlag() {
		return updateFlag;
	}
	/**
	 * @param updateFlag the updateFlag to set
	 */
	public void setUpdateFlag(String updateFlag) {
		this.updateFlag = updateFlag;
	}
	
}
