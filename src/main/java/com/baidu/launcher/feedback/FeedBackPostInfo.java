/*
 * Holds the fields of one feedback submission as a mutable bean: the message text, device model,
 * system and app versions, contact details and a gender code. Every field starts as null or zero
 * except pname, which starts with a fixed product string and can be replaced through its setter.
 * The getters return exactly what the setters stored, so a caller fills the object with setters
 * before reading it back.
 */
package com.baidu.launcher.feedback;

public class FeedBackPostInfo {

	private String content;
	private String model;
	private String sysver;
	private String verno;
	/**
	 * Stored as a plain int with no range check, so any value a caller passes is kept.
	 */
	private int gender;
	private String age;
	private String phone;
	private String qq;
	private String email;
	private String pname = "baidulauncher";
	private String resolution;
	private String vercode;

	public String getAge() {
		return age;
	}

	public String getContent() {
		return content;
	}

	public String getEmail() {
		return email;
	}

	public int getGender() {
		return gender;
	}

	public String getModel() {
		return model;
	}

	public String getPhone() {
		return phone;
	}

	public String getPname() {
		return pname;
	}

	public String getQq() {
		return qq;
	}

	public String getResolution() {
		return resolution;
	}

	public String getSysver() {
		return sysver;
	}

	public String getVercode() {
		return vercode;
	}

	public String getVerno() {
		return verno;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	/**
	 * The parameter name differs from the field, but it is stored in model and read back by
	 * getModel.
	 */
	public void setModel(String phoneModel) {
		this.model = phoneModel;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setPname(String pname) {
		this.pname = pname;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public void setResolution(String resolution) {
		this.resolution = resolution;
	}

	public void setSysver(String sysver) {
		this.sysver = sysver;
	}

	public void setVercode(String vercode) {
		this.vercode = vercode;
	}

	public void setVerno(String verno) {
		this.verno = verno;
	}

}
