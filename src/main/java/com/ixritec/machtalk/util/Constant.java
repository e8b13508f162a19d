/*
 * Holds shared values for the SDK: storage paths, SharedPreferences file names and keys, intent
 * and broadcast names, and numeric client codes.
 */
package com.ixritec.machtalk.util;

/**
 * 
 * 常量设置
 * 
 * 
 */
public final class Constant {

    // 本地目录路径
    public static String BASE_PATH = "";
    /**
     * SOFT_PATH and LOG_PATH are computed once when the class loads, so assigning BASE_PATH or
     * SOFT_PATH later does not update the paths built from them.
     */
    public static String SOFT_PATH = BASE_PATH + "/cloudWindow";
    public static String LOG_PATH = SOFT_PATH + "/log";
    /**
     * Not derived from SOFT_PATH, so it keeps its own root.
     */
    public static String HTTP_CACHE_PATH = "/cache";

    public static final String ADMIN_URL = "http://app.vendor.example";


    /**
     * Kept non-final, so other code can change the port at run time.
     */
    public static int LOGIN_LOCAL_PORT = 7681;

    public static final String KEY_NEED_LOGIN = "need_login";
    public static final String KEY_NEED_UID = "need_uid";
    public static final String KEY_CAN_REPEAT = "can_repeat";
    public static final String KEY_LOCALE = "locale";
    public static final String KEY_JSON_STRING = "json_string";

    /**
     * Keys for the SharedPreferences file named by SP_FILE_NAME. Server.resetServer stores the API
     * host under SP_KEY_HTTPADDR and address:port under SP_KEY_LOGINADDR.
     */
    public static final String SP_FILE_NAME = "machtalk_sp_file";
    public static final String SP_KEY_UID = "userId";
    public static final String SP_KEY_USERTYPE  = "userType";
    public static final String SP_KEY_USERNAME = "username";
    public static final String SP_KEY_AUTO_LOGIN = "autoLogin";
    public static final String SP_KEY_USERPW = "userPassword";
    public static final String SP_KEY_HTTPADDR = "httpAddr";
    public static final String SP_KEY_LOGINADDR = "loginAddr";
    public static final String SP_FILE_NAME_SERVICE = "machtalk_sp_service_file";
    /**
     * Device kinds are kept as string codes, not numbers.
     */
    public static final String DEVICE_NORMAL = "0";
    public static final String DEVICE_GATEWAY = "1";

    public static final String MENU_PATH = "/menu";

    /**
     * 广播相关
     */
    public static final String MSG_RECEIVER_NAME = ".receiver.MachtalkMsgReceiver";
    public static final String MSG_RECEIVER_DEFAULT_NAME = "com.garrevan.garrevan.receiver.MachtalkMsgReceiver";
    public static final String MSG_RECEIVER_PERMISSION = "com.machtalk.sdk.sendMsgPermission";
    /**
     * Formed by adding .isForOutside to the permission name, giving
     * com.machtalk.sdk.sendMsgPermission.isForOutside.
     */
    public static final String MSG_RECEIVER_PERMISSION_ISFOROUTSIDE = MSG_RECEIVER_PERMISSION
            + ".isForOutside";
    public static final String ACTION_MSG_OFFICIAL = "com.machtalk.sdk.msgOfficial";
    public static final String ACTION_MSG_NOTIFY = "com.machtalk.sdk.msgNotify";
    public static final String ACTION_MSG_KICKOUT = "com.machtalk.sdk.msgKickout";
    public static final String ACTION_MSG_ALARM = "com.machtalk.sdk.msgAlarm";
    public static final String ACTION_MSG_FAULT = "com.machtalk.sdk.msgFault";
    public static final String INTENT_MSG_DETAIL_INFO = "msgDetailInfo";
    public static final String INTENT_MSG_KICKOUT_FROM = "msgKickoutFrom";
    public static final String BUNDLE_DATA_KEY_MESSAGE = "message";
    public static boolean isForOutside = true;// 默认开启发送广播权限


    public static final String INTENT_UID = "userId";
    public static final String INTENT_DEVICE_ID = "deviceId";
    public static final String INTENT_IS_OFFLINE_MSG = "isOfflineMsg";

    public static final String EXTRA_KEY_OPER_TYPE = "oper_type";

    /**
     * 客户端类型
     */
    public static final int KICKOFF_FROM_ANDROID_APP = 9991;
    /**
     * These five codes run from 9991 to 9995 in the same client order as EnumData.ClientType's 1
     * to 5, ANDROID through WEIXIN.
     */
    public static final int KICKOFF_FROM_IOS_APP = 9992;
    public static final int KICKOFF_FROM_WINDOW = 9993;
    public static final int KICKOFF_FROM_WEB = 9994;
    public static final int KICKOFF_FROM_WEIXIN = 9995;

}
