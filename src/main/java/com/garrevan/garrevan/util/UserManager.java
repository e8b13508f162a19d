package com.garrevan.garrevan.util;

import android.content.ContentValues;
import android.text.TextUtils;

import com.garrevan.base.data.DBUtil;
import com.garrevan.base.manager.CacheManager;
import com.garrevan.base.util.Global;
import com.ixritec.machtalk.MachtalkSDK;
import com.ixritec.machtalk.bean.export.User;
import com.ixritec.machtalk.util.MachtalkSDKGlobal;

/**
 * The current user. It starts as the SDK's own user object, so the saved login that
 * CloudWindowApp copies in at start is what the SDK logs in with. Every change is mirrored into
 * Global.user and the USER table, and the login name, uid and type into the "cloudwindow"
 * preferences, where CacheManager.initCache reads them back at the next start.
 */
public class UserManager {

	public static User user = MachtalkSDK.getCurrentUser();

	/**
	 * A stored password means a saved login.
	 */
	public static boolean isSaveLogin() {
		return !TextUtils.isEmpty(user.getPassword());
	}

	/**
	 * A login succeeded: the SDK's user becomes the current one and is kept for the next start.
	 */
	public static void addOrUpdateUser(User u) {
		if (u == null) {
			return;
		}
		user = u;
		com.garrevan.base.domain.User g = Global.user;
		g.setUid(u.getUid());
		g.setLoginName(u.getLoginName());
		g.setPassword(u.getPassword());
		g.setType(u.getType());
		if (u.getTelephone() != null) {
			g.setTelephone(u.getTelephone());
		}
		DBUtil.instance().addUser(g);
		CacheManager.addCache(new String[]{"username", "userId", "userType"},
				new Object[]{u.getLoginName(), u.getUid(), u.getType().getType()});
	}

	public static void setLoginName(String loginName) {
		user.setLoginName(loginName);
		Global.user.setLoginName(loginName);
		CacheManager.addCache(new String[]{"username"}, new Object[]{loginName});
	}

	/**
	 * An empty password ends the saved login, here and in the SDK's service.
	 */
	public static void updatePassword(String password) {
		user.setPassword(password);
		Global.user.setPassword(password);
		update("PASSWORD", password);
		if (MachtalkSDKGlobal.serviceHandler != null) {
			MachtalkSDKGlobal.serviceHandler.updatePassword(password);
		}
	}

	public static void updatePhone(String phone) {
		// A login by phone number goes on with the new number.
		if (user.getLoginName() != null && user.getLoginName().equals(user.getTelephone())) {
			setLoginName(phone);
		}
		user.setTelephone(phone);
		Global.user.setTelephone(phone);
		update("TELEPHONE", phone);
	}

	public static void updateNickname(String nickname) {
		user.setNickname(nickname);
		Global.user.setNickname(nickname);
		update("NICKNAME", nickname);
	}

	/**
	 * Takes the profile the cloud returned (GET user) into the current user.
	 */
	public static void updateUserInfo(User info) {
		user.setUsername(info.getUsername());
		user.setNickname(info.getNickname());
		user.setTelephone(info.getTelephone());
		user.setEmail(info.getEmail());
		user.setAvatar(info.getAvatar());
		user.setSex(info.getSex());
		com.garrevan.base.domain.User g = Global.user;
		g.setUsername(info.getUsername());
		g.setNickname(info.getNickname());
		g.setTelephone(info.getTelephone());
		g.setEmail(info.getEmail());
		g.setAvatar(info.getAvatar());
		ContentValues vals = new ContentValues();
		vals.put("USERNAME", info.getUsername());
		vals.put("NICKNAME", info.getNickname());
		vals.put("TELEPHONE", info.getTelephone());
		vals.put("EMAIL", info.getEmail());
		vals.put("AVATAR", info.getAvatar());
		if (user.getUid() != null) {
			DBUtil.instance().updateUserByUid(user.getUid(), vals);
		}
	}

	/**
	 * Logged out: the password goes, the login name stays to fill the login screen.
	 */
	public static void clearUser() {
		updatePassword("");
		user.setAPIkey(null);
	}

	private static void update(String column, String value) {
		if (user.getUid() != null) {
			ContentValues vals = new ContentValues();
			vals.put(column, value);
			DBUtil.instance().updateUserByUid(user.getUid(), vals);
		}
	}
}
