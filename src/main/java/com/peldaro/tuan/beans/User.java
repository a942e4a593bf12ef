/*
 * Plain holder of the logged-in member's fields, filled and read only through its setters and
 * getters. memberId starts at zero and every string field starts null until it is set. No field is
 * checked or converted on the way in, so each value stays exactly as the caller passed it.
 */
package com.peldaro.tuan.beans;

/**
 * 登录用户: filled from the login/register response and saved to the user prefs by
 * AppContext.saveUserInfo.
 */
public class User {
	/**
	 * Zero until setMemberId runs, because int fields default to 0.
	 */
	private int memberId;		// 用户id
	private String userName;	// 登录名(手机号)
	/**
	 * Kept exactly as passed to setPassWord. No hashing or checking is done here.
	 */
	private String passWord;
	private String nick;
	private String headView;	// 头像url
	/**
	 * Points are kept as the text received and are not parsed to a number here.
	 */
	private String integral;	// 积分
	private String gender;		// 性别(男/女)
	private String tuanzhang;	// 团长标识
	private String email;
	private String mobile;
	/**
	 * Free text passed through unchanged by its getter and setter.
	 */
	private String area;		// 所在地

	public int getMemberId() {
		return memberId;
	}

	public void setMemberId(int memberId) {
		this.memberId = memberId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassWord() {
		return passWord;
	}

	public void setPassWord(String passWord) {
		this.passWord = passWord;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getHeadView() {
		return headView;
	}

	public void setHeadView(String headView) {
		this.headView = headView;
	}

	public String getIntegral() {
		return integral;
	}

	public void setIntegral(String integral) {
		this.integral = integral;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public void setTuanzhang(String tuanzhang) {
		this.tuanzhang = tuanzhang;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}
}
