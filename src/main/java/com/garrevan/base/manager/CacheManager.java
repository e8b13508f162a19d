/*
 * Wraps the "cloudwindow" SharedPreferences file as a static key-value cache. initCache or
 * initDeviceCache must run first, because each assigns the shared sp field. Before that, the
 * getters return their defaults, and addCache and remove log an error and return false. initCache
 * also rebuilds the logged-in user and optional third-party credentials in Global, while
 * initDeviceCache fills Global.deviceUser.
 */
package com.garrevan.base.manager;

import android.content.SharedPreferences;

import com.garrevan.base.data.DBUtil;
import com.garrevan.base.domain.User;
import com.garrevan.base.util.Global;
import com.garrevan.base.util.Log;
import com.ixritec.machtalk.util.export.Constant;

public class CacheManager {
    private static String TAG = CacheManager.class.getSimpleName();
    private static SharedPreferences sp = null;

    public static void initCache() {
        // Mode 0 is Context.MODE_PRIVATE.
        sp = Global.context.getSharedPreferences("cloudwindow", 0);
        String loginname = sp.getString("username", null);
        String uid = sp.getString("userId", null);
        // The user is looked up by stored userId when present, otherwise by the stored username;
        // both may be null when nothing was saved.
        DBUtil.KeyType key = DBUtil.KeyType.UID;
        if (uid == null) {
            uid = loginname;
            key = DBUtil.KeyType.USER_NAME;
        }
        if (loginname != null) {
            Global.user.setLoginName(loginname);
        }
        Global.isDeviceUser = false;
        DBUtil.instance().loadUser(Global.user, key, uid);

        String thirdUsername = sp.getString("third_username", null);
        String thirdPasswrod = sp.getString("third_password", null);
        // Third-party credentials are kept only when both name and password are stored.
        if (thirdUsername != null && thirdPasswrod != null) {
            Global.thirdUser = new User(thirdUsername, thirdPasswrod);
        } else {
            Global.thirdUser = null;
        }
        // A missing userType reads as 1 before conversion to the login type.
        Global.user.setType(Constant.USER_LOGIN_TYPE.valueOf(sp.getInt("userType", 1)));
    }

    /**
     * 同步设备cache
     * 
     * @param model
     *            设备modelId
     * @param modelPin
     *            设备modelPin
     */
    public static void initDeviceCache(String model, String modelPin) {
        // Stored DEVICE_ID and DEVICE_PIN may be null, while the model id and pin come from the
        // caller.
        sp = Global.context.getSharedPreferences("cloudwindow", 0);
        String did = sp.getString("DEVICE_ID", null);
        String devicePin = sp.getString("DEVICE_PIN", null);
        Global.isDeviceUser = true;
        Global.deviceUser.setId(did);
        Global.deviceUser.setPin(devicePin);
        Global.deviceUser.setModelId(model);
        Global.deviceUser.setModelPin(modelPin);
    }

    /**
     * Writes key[i] → value[i] for parallel arrays in one commit. Mismatched lengths return false
     * with nothing written. Values other than String, Boolean, Integer, Long or Float, including
     * null, are skipped. Example: keys {"a","b"} with values {3, "x"} store an int and a string.
     */
    public static boolean addCache(String[] key, Object[] value) {
        if (sp == null) {
            StringBuilder sb = new StringBuilder();
            for (String k : key) {
                sb.append(k).append(",");
            }
            Log.e(TAG, "CacheManager未初始化，无法添加key:" + sb.toString());
            return false;
        }
        if (key.length != value.length) {
            return false;
        }
        SharedPreferences.Editor edit = sp.edit();
        for (int i = 0; i < key.length; i++) {
            if (value[i] instanceof String) {
                edit.putString(key[i], (String) value[i]);
            } else if (value[i] instanceof Boolean) {
                edit.putBoolean(key[i], (Boolean) value[i]);
            } else if (value[i] instanceof Integer) {
                edit.putInt(key[i], (Integer) value[i]);
            } else if (value[i] instanceof Long) {
                edit.putLong(key[i], (Long) value[i]);
            } else if (value[i] instanceof Float) {
                edit.putFloat(key[i], (Float) value[i]);
            }
        }
        // commit() writes synchronously; its result is ignored, so true only means the edit was
        // attempted.
        edit.commit();
        return true;
    }

    public static String getString(String key, String defaultStirng) {
        return sp == null ? defaultStirng : sp.getString(key, defaultStirng);
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return sp == null ? defaultValue : sp.getBoolean(key, defaultValue);
    }

    public static int getInt(String key) {
        return getInt(key, 0);
    }

    public static int getInt(String key, int defaultValue) {
        return sp == null ? defaultValue : sp.getInt(key, defaultValue);
    }

    public static long getLong(String key) {
        // There is no overload with a default; a missing key or uninitialised cache gives 0.
        return sp == null ? 0 : sp.getLong(key, 0);
    }

    public static boolean remove(String key) {
        if (sp == null) {
            Log.e(TAG, "CacheManager未初始化，无法删除key:" + key);
            return false;
        }
        SharedPreferences.Editor edit = sp.edit();
        edit.remove(key);
        edit.commit();
        return true;
    }
}
