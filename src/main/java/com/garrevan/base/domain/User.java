package com.garrevan.base.domain;

import android.text.TextUtils;

import com.ixritec.machtalk.util.export.Constant;

/**
 * The logged-in user as the app keeps it (USER table of the local database).
 */
public class User {
	private String uid;
	private String username;
	private String loginName;
	private String nickname;
	private String telephone;
	private String password;
	private String avatar;
	private String subscribe;
	private String email;
	private String extend;
	private String APIkey;
	private Constant.USER_LOGIN_TYPE type = Constant.USER_LOGIN_TYPE.NORMAL;

	public User() {
	}

	public User(String loginName, String password) {
		this.loginName = loginName;
		this.password = password;
	}

	/**
	 * A login needs both the login name and the password.
	 */
	public boolean canLogin() {
		return !TextUtils.isEmpty(loginName) && !TextUtils.isEmpty(password);
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getSubscribe() {
		return subscribe;
	}

	public void setSubscribe(String subscribe) {
		this.subscribe = subscribe;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getExtend() {
		return extend;
	}

	public void setExtend(String extend) {
		this.extend = extend;
	}

	public String getAPIkey() {
		return APIkey;
	}

	public void setAPIkey(String APIkey) {
		this.APIkey = APIkey;
	}

	public Constant.USER_LOGIN_TYPE getType() {
		return type;
	}

	public void setType(Constant.USER_LOGIN_TYPE type) {
		this.type = type;
	}
}
