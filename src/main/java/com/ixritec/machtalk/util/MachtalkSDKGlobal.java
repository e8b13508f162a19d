/*
 * Keeps SDK-wide state in public static fields shared by all callers, plus a counter for request
 * ids.
 */
package com.ixritec.machtalk.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ixritec.machtalk.bean.export.User;
import com.ixritec.machtalk.service.ServiceHandler;

public final class MachtalkSDKGlobal {

    public static Context context;

    public static ServiceHandler serviceHandler;

    public static User user = new User();
    
    public static String PLATFORM_ID = "1";
    public static String APP_ID = "10";
    public static long timestamp = 0;
    
    public static String latitude;
    public static String longitude;

	public static boolean isConnected = false;
	
	public static String broadcastPermission = null;
	public static Intent explicitBroadcastIntent = null;

    private static int id = 0;

    /**
     * nid advances the counter before returning it, so the first call gives "1"; id returns the
     * current value without changing it.
     */
    public static String nid() {
        ++id;
        return String.valueOf(id);
    }

    public static String id() {
        return String.valueOf(id);
    }

    public static boolean isSaveLogin() {
        // True only when a user object exists and has a non-empty password.
        return !(user == null || TextUtils.isEmpty(user.getPassword()));
    }

}
