package com.garrevan.garrevan.adapter;

import com.garrevan.base.core.RootActivity;
import com.garrevan.baseapp.R;
import com.ixritec.machtalk.MachtalkSDK;
import com.ixritec.machtalk.bean.export.User;
import com.ixritec.machtalk.util.TYPE;

/**
 * Login through the SDK. The result comes back as a message code through SocketMsgAdapter:
 * 1007 when logged in, 1008 to 1012 with the error text otherwise.
 */
public class Adapter {

	/**
	 * @param loginFrom 10001 a login the user started (a waiting dialog is shown until the
	 *                  result), 10002 an automatic one
	 */
	public static void login(RootActivity activity, int loginFrom, User user) {
		if (loginFrom == TYPE.LOGIN_FROM_LOGIN) {
			activity.showDialog(activity.getString(R.string.tip_login_waiting));
		}
		MachtalkSDK.getMessageManager().login(user, loginFrom);
	}
}
