package com.garrevan.garrevan.util;

import android.app.Activity;

import com.garrevan.base.core.BaseHandler;
import com.garrevan.base.core.CloudDialog;
import com.garrevan.base.data.DBUtil;
import com.garrevan.base.define.ID;
import com.garrevan.base.define.Server;
import com.garrevan.base.domain.Device;
import com.garrevan.base.util.DialogUtil;
import com.garrevan.base.util.Global;
import com.garrevan.base.util.Log;
import com.garrevan.baseapp.R;
import com.garrevan.garrevan.adapter.HttpRequestAdapter;
import com.garrevan.garrevan.service.DeviceManager;
import com.garrevan.view.util.ActionUtil;
import com.ixritec.machtalk.MachtalkSDK;
import com.ixritec.machtalk.util.EnumData;
import com.ixritec.machtalk.util.TYPE;

/**
 * Logout, kick-out by another client, server environment change and the LAN-only state of the
 * device pages.
 */
public class LogoutUtil {
	private static final String TAG = LogoutUtil.class.getSimpleName();

	/**
	 * Logs out at the cloud (the SDK drops the connections on its reply) and at once here: the
	 * saved login and the device list go, and ID.USER_LOGOUT (with data as its obj) tells the screens.
	 */
	public static void logout(Object data) {
		HttpRequestAdapter.logout();
		UserManager.clearUser();
		DeviceManager.instance().clear();
		BaseHandler.sendMsg(ID.USER_LOGOUT, data);
	}

	/**
	 * Another client logged in with this account. The current screen asks whether to log in
	 * again (ID.FLAG_TRIGGER_LOGIN_BY_KICKOUT shows the waiting dialog; a timeout ends in
	 * ID.USER_KICK_OUT) or to stop (ID.USER_KICK_OUT opens the login screen).
	 */
	public static void kickout(EnumData.ClientType ct) {
		Log.i(TAG, "kicked out by client " + ct);
		DeviceManager.instance().clear();
		if (!(Global.context instanceof Activity)) {
			endKickout();
			return;
		}
		CloudDialog dialog = DialogUtil.createDialog(Global.context, DialogUtil.NORMAL);
		dialog.setTitle(R.string.hint);
		dialog.setContent(Global.context.getString(R.string.tip_login_auth_fail));
		dialog.setPositiveButton(R.string.me_login, new CloudDialog.DialogCallback() {
			@Override
			public void perform() {
				Global.isTriggerLoginByKickoutDialog = true;
				BaseHandler.sendMsg(ID.FLAG_TRIGGER_LOGIN_BY_KICKOUT);
				MachtalkSDK.getMessageManager().login(UserManager.user, TYPE.LOGIN_FROM_LOGIN);
			}
		});
		dialog.setNegativeButton(R.string.cancel, new CloudDialog.DialogCallback() {
			@Override
			public void perform() {
				endKickout();
			}
		});
		dialog.show();
	}

	private static void endKickout() {
		UserManager.updatePassword("");
		BaseHandler.sendMsg(ID.USER_KICK_OUT);
	}

	/**
	 * Debug builds: edits the API and login server addresses (SERVER row of cloudwindow.db). The
	 * new servers are read at the next start; the user is logged out now.
	 */
	public static void changeEnv(Activity activity) {
		final CloudDialog dialog = DialogUtil.createDialog(activity, DialogUtil.CHANGE_ENV);
		dialog.getContentEdit().setText(Server.httpServer);
		dialog.getContentEdit2().setText(Server.loginAddr + ":" + Server.loginPort);
		dialog.setPositiveButton(null, new CloudDialog.DialogCallback() {
			@Override
			public void perform() {
				String api = dialog.getContentEdit().getText().toString().trim();
				String login = dialog.getContentEdit2().getText().toString().trim();
				// CloudWindowApp splits the login address into host and port
				if (api.length() > 0 && login.contains(":")) {
					DBUtil.instance().addServerInfo(api, login);
					logout(null);
				}
			}
		});
		dialog.show();
	}

	/**
	 * Refreshes the "online only on the LAN" value (dvid 1003) of one device's pages, or of every
	 * device when did is null.
	 */
	public static void onlyLanOnlineChange(String did) {
		if (did == null) {
			for (Device device : DeviceManager.instance().getDeviceList()) {
				ActionUtil.changeOnlyLanOnline(device);
			}
		} else {
			Device device = DeviceManager.instance().getDevice(did);
			if (device != null) {
				ActionUtil.changeOnlyLanOnline(device);
			}
		}
	}
}
