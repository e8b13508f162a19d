/*
 * Defines a flat table of int codes. Each code is a compile-time constant, built as an offset from
 * USER_LOGIN (1000), so every value is fixed when the class is compiled. The offsets fall in five
 * bands: 0–49, 1001–1094, 2001–2055, 8000–8038 and 9000–9075. These give the values 1000–1049,
 * 2001–2094, 3001–3055, 9000–9038 and 10000–10075. The bands never overlap, and no two constants
 * share a value. The class holds no state and has no methods; it only groups the numbers under one
 * name, and many operations appear as a success code and a failure code on neighbouring offsets.
 */
package com.garrevan.base.define;

/**
 * The class declares no constructor and is not final, so it can still be instantiated or extended.
 * An instance would carry no fields of its own, and every constant is read through the static
 * name.
 */
public class ID {
	/**
	 * Every other constant adds an offset to this base, so changing it shifts all values together;
	 * with 2000 here, LOGIN_SUCCESS would become 2007. Each field is a static final int with a
	 * constant initializer, so Java copies the value into any class that reads it at compile time.
	 * Code compiled against an old value keeps that value until it is recompiled.
	 */
	public static final int USER_LOGIN = 1000;
	/**
	 * Offsets 1 to 49 form an unbroken run in the first band: USER_LOGOUT is 1001, USER_RELOGIN is
	 * 1002, and so on up to BIND_PHONE_FAIL at 1049.
	 */
	public static final int USER_LOGOUT = USER_LOGIN + 1;
	public static final int USER_RELOGIN = USER_LOGIN + 2;
	public static final int GET_USER_INFO_OK = USER_LOGIN + 3;
	public static final int GET_USER_INFO_FAIL = USER_LOGIN + 4;
	public static final int UPDATE_USER_INFO_OK = USER_LOGIN + 5;
	public static final int UPDATE_USER_INFO_FAIL = USER_LOGIN + 6;
	/**
	 * LOGIN_SUCCESS is 1000 + 7 = 1007 and LOGIN_FAIL is 1008. In this run each success code and
	 * its failure code sit on adjacent offsets.
	 */
	public static final int LOGIN_SUCCESS = USER_LOGIN+7;
	public static final int LOGIN_FAIL = USER_LOGIN+8;
	public static final int LOGIN_AUTH_ERROR = USER_LOGIN+9;
	public static final int LOGIN_TIMEOUT = USER_LOGIN+10;
	public static final int CONNECT_SERVER_TIMEOUT = USER_LOGIN+11;
	public static final int CONNECT_ERROR = USER_LOGIN+12;
	public static final int CHECK_PHONE_OK = USER_LOGIN+13;
	public static final int CHECK_PHONE_FAIL = USER_LOGIN+14;
	public static final int FIND_PWD_SUCCESS = USER_LOGIN+15;
	public static final int FIND_PWD_FAIL = USER_LOGIN+16;
	public static final int MOD_PWD_SUCCESS = USER_LOGIN+17;
	public static final int MOD_PWD_FAIL = USER_LOGIN+18;
	public static final int USER_REG_SUCCESS = USER_LOGIN+19;
	public static final int USER_REG_FAIL = USER_LOGIN+20;
	public static final int USER_KICK_OUT = USER_LOGIN+21;
	public static final int USER_EXIT = USER_LOGIN+22;
	public static final int FEEDBACK_SUCCESS = USER_LOGIN+23;
	public static final int FEEDBACK_FAIL = USER_LOGIN+24;
	public static final int GET_HOST_USER_AVTAR_OK = USER_LOGIN+25;
	public static final int TRY_RELOGIN = USER_LOGIN+26;
	public static final int GET_VALIDATE_CODE_FAIL = USER_LOGIN+27;
	public static final int GET_VALIDATE_CODE_SUCCESS = USER_LOGIN+28;
	public static final int VALIDATE_CODE_SUCCESS = USER_LOGIN+29;
	public static final int VALIDATE_CODE_FAIL = USER_LOGIN+30;
	public static final int GET_USER_AVTAR_OK = USER_LOGIN+31;
	public static final int GET_USER_AVTAR_FAIL = USER_LOGIN+32;
	/**
	 * Offset 33 is skipped here and taken by APP_DOWNLOAD_FAIL further down, so the value 1033
	 * still has exactly one owner. Declaration order in this class does not follow value order.
	 */
	public static final int REPORT_DEVICE_BRAND_MODEL_SUCCESS = USER_LOGIN+34;
	public static final int REPORT_DEVICE_BRAND_MODEL_FAIL = USER_LOGIN+35;
	public static final int DEVICE_KICKOUT = USER_LOGIN+36;
	public static final int STEP_TARGET_CHANGED = USER_LOGIN+37;
	public static final int FLAG_TRIGGER_LOGIN_BY_KICKOUT = USER_LOGIN+38;
	/**
	 * Declared out of sequence, this code fills offset 33 between GET_USER_AVTAR_FAIL (32) and
	 * REPORT_DEVICE_BRAND_MODEL_SUCCESS (34). Its partner APP_DOWNLOAD_SUCCESS takes 39, so the
	 * two are not adjacent.
	 */
	public static final int APP_DOWNLOAD_FAIL = USER_LOGIN+33;
	public static final int APP_DOWNLOAD_SUCCESS = USER_LOGIN+39;
	public static final int APP_REQUEST_INSTALL_PERMISSION = USER_LOGIN+40;
	public static final int WX_AUTH_SUCCESS = USER_LOGIN+41;
	public static final int WX_AUTH_FAIL = USER_LOGIN+42;
	public static final int WX_AUTH_CANCEL = USER_LOGIN+43;
	public static final int WX_AUTH_DENIED = USER_LOGIN+44;

	/**
	 * The first band ends at offset 49 (value 1049). Offsets 50 to 1000 are unused, which leaves
	 * room to extend this run without reaching the second band.
	 */
	public static final int GET_MALL_INFO_COMPLETE = USER_LOGIN+45;
	public static final int BIND_PHONE_SET_PWD_SUCCESS = USER_LOGIN+46;
	public static final int BIND_PHONE_SET_PWD_FAIL = USER_LOGIN+47;
	public static final int BIND_PHONE_SUCCESS = USER_LOGIN+48;
	public static final int BIND_PHONE_FAIL = USER_LOGIN+49;

	/**
	 * The second band starts at offset 1001, so DEVICE_BIND is 2001. Offset 1014 has no constant,
	 * so the next value after DEVICE_SHOW (2013) is DEVICE_SHARE_CODE_SUCCESS (2015), declared
	 * much later.
	 */
	public static final int DEVICE_BIND = USER_LOGIN+1001;
	public static final int DEVICE_UNBIND = USER_LOGIN+1002;
	public static final int GET_DEVICE_LIST_OK = USER_LOGIN+1003;
	public static final int QUERY_DEVICE = USER_LOGIN+1004;
	public static final int DEVICE_ONLINE = USER_LOGIN+1005;
	public static final int DEVICE_OFFLINE = USER_LOGIN+1006;
	public static final int DEVICE_LOGO_REFRESH = USER_LOGIN+1007;
	public static final int GET_DEVICE_LIST_TIMEOUT = USER_LOGIN+1008;
	public static final int QUERY_DEVICE_FAIL = USER_LOGIN+1009;
	public static final int QUERY_DEVICE_TIMEOUT = USER_LOGIN+1010;
	public static final int DEVICE_EDIT_SUCCESS = USER_LOGIN+1011;
	public static final int DEVICE_EDIT_FAILED = USER_LOGIN+1012;
	public static final int DEVICE_SHOW = USER_LOGIN+1013;
	/**
	 * GET_SESSID belongs to the fourth band, not to the device codes around it. Its value is 1000
	 * + 8022 = 9022, between SUBSCRIBE_FAIL (9021) and UPDATE_CHANGE_PHONE_SUCCESS (9023), which
	 * are declared further down.
	 */
	public static final int GET_SESSID = USER_LOGIN+8022;

	/**
	 * Offset 2055 is the top of the third band (value 3055), one above
	 * MSG_GET_JD_ACCESS_TOKEN_FAILED at 2054, though it is declared ahead of the rest of that
	 * band.
	 */
	public static final int MSG_DEVICE_WIFI_CONFIG_MODEL_NOT_MATCH = USER_LOGIN+2055;

	/**
	 * The fifth band starts here. MSG_RECV_FROM_SERVER on the next line takes the lowest offset,
	 * 9000 (value 10000). MSG_CHANNEL_RESULT is 10001, even though it is declared first.
	 */
	public static final int MSG_CHANNEL_RESULT = USER_LOGIN+9001;
	public static final int MSG_RECV_FROM_SERVER = USER_LOGIN+9000;
	public static final int MSG_ALL_DEVICE_OFFLINE = USER_LOGIN+9002;
	public static final int MSG_LAN_DEVICE_OFFLINE = USER_LOGIN+9003;
	public static final int MSG_USER_KICKOUT = USER_LOGIN+9004;
	public static final int MSG_SEND_TIMEOUT = USER_LOGIN+9006;
	public static final int MSG_FOODLIST_SUCCESS = USER_LOGIN+9007;
	public static final int MSG_FOODLIST_FAIL = USER_LOGIN+9008;
	public static final int MSG_LOAD_IMG_SUCCESS = USER_LOGIN+9009;
	public static final int MSG_LOAD_IMG_FAIL = USER_LOGIN+9010;
	public static final int MSG_GET_SCENE_SUCCESS = USER_LOGIN+9011;
	public static final int MSG_GET_SCENE_FAIL = USER_LOGIN+9012;
	public static final int MSG_LEAVE_MSG_SUCCESS = USER_LOGIN+9013;
	public static final int MSG_LEAVE_MSG_FAIL = USER_LOGIN+9014;
	public static final int MSG_LEAVE_READ_FAIL = USER_LOGIN+9015;
	public static final int MSG_LEAVE_DETAIL_SUCCESS = USER_LOGIN+9016;
	public static final int MSG_LEAVE_DETAIL_FAIL = USER_LOGIN+9017;
	public static final int MSG_LEAVE_PIC_SUCCESS = USER_LOGIN+9018;
	public static final int MSG_LEAVE_PIC_FAIL = USER_LOGIN+9019;
	public static final int MSG_ADD_SCENE_SUCCESS = USER_LOGIN+9020;
	public static final int MSG_ADD_SCENE_FAIL = USER_LOGIN+9021;
	public static final int MSG_SERCH_SCENE_SUCCESS = USER_LOGIN+9022;
	public static final int MSG_SERCH_SCENE_FAIL = USER_LOGIN+9023;
	public static final int MSG_EDIT_SECENE_SUCCESS = USER_LOGIN+9024;
	public static final int MSG_EDIT_SCENE_FAIL = USER_LOGIN+9025;
	public static final int MSG_DEL_SCENE_SUCCESS = USER_LOGIN+9026;
	public static final int MSG_DEL_SCENE_FAIL = USER_LOGIN+9027;
	public static final int MSG_ACTION_SCENE_SUCCESS = USER_LOGIN+9028;
	public static final int MSG_ACTION_SCENE_FAIL = USER_LOGIN+9029;
	public static final int MSG_INFOR_LIST_SUCCESS = USER_LOGIN+9030;
	public static final int MSG_INFOR_LIST_FAIL = USER_LOGIN+9031;
	public static final int MSG_INFOR_DETAIL_SUCCESS = USER_LOGIN+9032;
	public static final int MSG_INFOR_DETAIL_FAIL = USER_LOGIN+9033;
	public static final int MSG_INFOR_LATEST_SUCCESS = USER_LOGIN+9034;
	public static final int MSG_INFOR_LATEST_FAIL = USER_LOGIN+9035;
	public static final int MSG_INFOR_FIND_CARDS_SUCCESS = USER_LOGIN+9036;
	/**
	 * Offset 9005 fills the hole between MSG_USER_KICKOUT (9004) and MSG_SEND_TIMEOUT (9006),
	 * giving 10005.
	 */
	public static final int MSG_DEVICE_MSG_CHANGE = USER_LOGIN+9005;

	/**
	 * Offsets 9037 and 9038 go to the two codes declared just below. This pair therefore starts at
	 * 9039 (10039), even though it appears before them in the source.
	 */
	public static final int MSG_GET_PERIODIC_STATISTICS_SUCCESS = USER_LOGIN+9039;
	public static final int MSG_GET_PERIODIC_STATISTICS_FAIL = USER_LOGIN+9040;

	public static final int LOC_PERMISSON_SUCCESS = USER_LOGIN+9037;
	public static final int MSG_DEVICE_BIND_FAILED_RESCAN = USER_LOGIN+9038;

	/**
	 * The family codes run in pairs from offset 2035 to 2054 (values 3035 to 3054). Each success
	 * sits on an odd offset and its failure on the next even one, for example 3035 and 3036.
	 */
	public static final int MSG_FAMILY_ADD_SUCCESS = USER_LOGIN+2035;
	public static final int MSG_FAMILY_ADD_FAILED = USER_LOGIN+2036;
	public static final int MSG_FAMILY_DELETE_SUCCESS = USER_LOGIN+2037;
	public static final int MSG_FAMILY_DELETE_FAILED = USER_LOGIN+2038;
	public static final int MSG_FAMILY_LIST_SUCCESS = USER_LOGIN+2039;
	public static final int MSG_FAMILY_LIST_FAILED = USER_LOGIN+2040;
	public static final int MSG_FAMILY_QUERY_SUCCESS = USER_LOGIN+2041;
	public static final int MSG_FAMILY_QUERY_FAILED = USER_LOGIN+2042;
	public static final int MSG_FAMILY_EDIT_SUCCESS = USER_LOGIN+2043;
	public static final int MSG_FAMILY_EDIT_FAILED = USER_LOGIN+2044;
	public static final int MSG_FAMILY_VALIDATE_SUCCESS = USER_LOGIN+2045;
	public static final int MSG_FAMILY_VALIDATE_FAILED = USER_LOGIN+2046;
	public static final int MSG_FAMILY_SHARE_DEVICE_SUCCESS = USER_LOGIN+2047;
	public static final int MSG_FAMILY_SHARE_DEVICE_FAILED = USER_LOGIN+2048;
	public static final int MSG_GET_SHARED_DEVICES_OF_FAMILY_SUCCESS = USER_LOGIN+2049;
	public static final int MSG_GET_SHARED_DEVICES_OF_FAMILY_FAILED = USER_LOGIN+2050;
	public static final int MSG_GET_THIRD_CLOUD_DEVICE_MODEL_SUCCESS = USER_LOGIN+2051;
	public static final int MSG_GET_THIRD_CLOUD_DEVICE_MODEL_FAILED = USER_LOGIN+2052;
	public static final int MSG_GET_JD_ACCESS_TOKEN_SUCCESS = USER_LOGIN+2053;
	public static final int MSG_GET_JD_ACCESS_TOKEN_FAILED = USER_LOGIN+2054;

	/**
	 * The third band starts at offset 2001 (value 3001). Offsets 2006 and 2007 have no constant,
	 * so the values jump from MSG_DEVICE_WIFI_UPDATE (3005) to DEVICE_WIFI_NOT_OPEN (3008).
	 */
	public static final int MSG_WIFI_CONFIG_FAILED = USER_LOGIN+2001;
	public static final int MSG_SOCKET_RELOGIN = USER_LOGIN+2002;
	public static final int MSG_DEVICE_UNBIND_SUCCESS = USER_LOGIN+2003;
	public static final int MSG_DEVICE_UNBIND_FAILED = USER_LOGIN+2004;
	public static final int MSG_DEVICE_WIFI_UPDATE = USER_LOGIN+2005;

	public static final int MSG_SOCKET_RELOGIN_FAILED = USER_LOGIN+2013;
	/**
	 * The bind failure code is 3015 and the success code 3014, so here the failure comes first in
	 * the source and second in value.
	 */
	public static final int MSG_DEVICE_BIND_FAILED = USER_LOGIN+2015;
	public static final int MSG_DEVICE_BIND_SUCCESS = USER_LOGIN+2014;
	/**
	 * The five Wi-Fi codes here cover offsets 2008 to 2012 but are declared in the order 2010,
	 * 2011, 2012, 2008, 2009.
	 */
	public static final int CONNECT_ROUTE_WIFI_FAILED = USER_LOGIN+2010;
	public static final int CONNECT_DEVICE_WIFI_FAILED = USER_LOGIN+2011;
	public static final int RECONNECT_ROUTE_WIFI_FAILED = USER_LOGIN+2012;
	public static final int DEVICE_WIFI_NOT_OPEN = USER_LOGIN+2008;
	public static final int ROUTE_WIFI_NOT_OPEN = USER_LOGIN+2009;

	public static final int DEVICE_SEARCH_SUCCESS = USER_LOGIN+2016;
	public static final int DEVICE_SEARCH_FAILURE = USER_LOGIN+2017;


	/**
	 * Offsets 2018 to 2034 continue without gaps. They link the search pair above (2016, 2017) to
	 * the family run that begins at 2035.
	 */
	public static final int MSG_DEVICE_BIND_TIMEOUT = USER_LOGIN+2018;
	public static final int MSG_CHECK_ADD_OK = USER_LOGIN+2019;
	public static final int MSG_CHECK_ADD_FAIL = USER_LOGIN+2020;
	public static final int MSG_CHECK_DEVICE_TYPE_FAIL = USER_LOGIN+2021;
	public static final int MSG_CHECK_DEVICE_EXIST = USER_LOGIN+2022;
	public static final int MSG_MOD_BIND_TIP = USER_LOGIN+2023;
	public static final int MSG_CHECK_ADD_TIMEOUT = USER_LOGIN+2024;
	public static final int MSG_WPS_ON_OK = USER_LOGIN+2025;
	public static final int MSG_WPS_ON_FAIL = USER_LOGIN+2026;
	public static final int MSG_ADD_EXCEPTION = USER_LOGIN+2027;
	public static final int MSG_DEVICE_REORDER_SUCCESS = USER_LOGIN+2028;
	public static final int MSG_DEVICE_REORDER_FAIL = USER_LOGIN+2029;
	public static final int MSG_DEVICE_UNBIND_CLIENT_SUCCESS = USER_LOGIN+2030;
	public static final int MSG_DEVICE_UNBIND_CLIENT_FAILED = USER_LOGIN+2031;

	public static final int MSG_DEVICE_SHARE_FAILED = USER_LOGIN+2032;
	public static final int MSG_SEARCH_FAMILY_SUCCESS = USER_LOGIN+2033;
	public static final int MSG_SEARCH_FAMILY_FAILED = USER_LOGIN+2034;

	// network id
	public static final int NETWORK_ERROR = USER_LOGIN+8001;
	/**
	 * The fourth band uses every offset from 8000 to 8038 exactly once, but the codes are declared
	 * in mixed order across several groups. CHECK_VERSION_OK holds the lowest value, 9000, and
	 * MSG_AUTO_CHANGE_WIFI the highest, 9038. Values 9039 to 9999 stay free before the fifth band.
	 */
	public static final int MSG_MODULE_PROGRESS = USER_LOGIN + 8009;
	public static final int MSG_ALARM = USER_LOGIN + 8002;
	public static final int MSG_SHOW_MENU = USER_LOGIN + 8003;
	public static final int LOAD_AD_FINISHED = USER_LOGIN + 8005;
	public static final int NET_RECONNECTING = USER_LOGIN + 8004;
	public static final int LOAD_AD_FAIL = USER_LOGIN + 8006;
	public static final int LOAD_IMG_OK = USER_LOGIN + 8007;
	public static final int LOAD_IMG_FAIL = USER_LOGIN + 8008;
	public static final int CHECK_VERSION_OK = USER_LOGIN + 8000;
	/**
	 * CHECK_VERSION_FAIL (9029) is not next to CHECK_VERSION_OK (9000). Code must not assume that
	 * a success code plus one gives its failure code.
	 */
	public static final int CHECK_VERSION_FAIL = USER_LOGIN + 8029;
	public static final int RESET_DEVICE_SUCCESS = USER_LOGIN + 8027;
	public static final int RESET_DEVICE_FAIL = USER_LOGIN + 8028;
	public static final int UPDATE_CHANGE_PHONE_SUCCESS = USER_LOGIN + 8023;
	public static final int UPDATE_CHANGE_PHONE_FAIL = USER_LOGIN + 8024;
	public static final int UPDATE_CHANGE_AVATAR_SUCCESS = USER_LOGIN + 8025;
	public static final int UPDATE_CHANGE_AVATAR_FAIL = USER_LOGIN + 8026;

	/**
	 * The subscribe pair is seven apart, 9014 and 9021, because the offsets between them already
	 * belong to other codes.
	 */
	public static final int SUBSCRIBE_SUCCESS = USER_LOGIN+8014;
	public static final int SUBSCRIBE_FAIL = USER_LOGIN+8021;

	public static final int MSG_BACK_TO_MAIN = USER_LOGIN+8036;

	public static final int GET_DEVICE_AS_SUCCESS = USER_LOGIN+8034;
	public static final int MSG_AUTO_CHANGE_WIFI = USER_LOGIN+8038;
	public static final int MSG_IMAGE_CAPTURE_FINISH = USER_LOGIN+8037;

	// message id
	public static final int MSG_NOTIFY = USER_LOGIN + 8017;
	/**
	 * The values in this group count downward as declared: 8016, 8015, 8013, 8012, 8011 and 8010.
	 * Offset 8014 already belongs to SUBSCRIBE_SUCCESS.
	 */
	public static final int MODEULE_UPDATE_POST = USER_LOGIN + 8016;
	public static final int MODEULE_UPDATE_CHECK = USER_LOGIN + 8015;
	public static final int PERSON_NICK_CHANGE = USER_LOGIN + 8013;
	public static final int NET_RECONNECTING_CANCLE = USER_LOGIN + 8012;
	public static final int NETWORK_RECOVER = USER_LOGIN + 8011;
	public static final int NO_NETWORK = USER_LOGIN + 8010;
	/**
	 * Although these two IR codes sit in the message group, offsets 1074 and 1075 put them in the
	 * second band (2074, 2075). They fall between MSG_IR_GET_MATCH_CODE_FAILED (2073) and
	 * MSG_IR_GET_DEVICE_ID_SUCCESS (2076).
	 */
	public static final int MSG_IR_GET_OPT_CODE_SUCCESS = USER_LOGIN+1074;
	public static final int MSG_IR_GET_OPT_CODE_FAILED = USER_LOGIN+1075;

	public static final int EDIT_DEVICE_NAME_ACTION = USER_LOGIN+1083;

	/**
	 * The two tab codes take 9019 and 9020 in the fourth band. The group codes right after them
	 * return to the second band at 2041 and 2042.
	 */
	public static final int TAB_MALL = USER_LOGIN + 8019;
	public static final int TAB_COMMUNITY = USER_LOGIN + 8020;
	public static final int ADD_DEVICE_GROUP_SUCCESS = USER_LOGIN + 1041;
	public static final int ADD_DEVICE_GROUP_FAIL = USER_LOGIN + 1042;;

	/**
	 * The smart-scene codes fill offsets 1021 to 1029 as four success/fail pairs on odd/even
	 * offsets. REFRESH_SMART_SCENE_LIST stands alone at 1029 (2029).
	 */
	public static final int ADD_SMART_SCENE_SUCCESS = USER_LOGIN + 1021;
	public static final int ADD_SMART_SCENE_FAIL = USER_LOGIN + 1022;
	public static final int VIEW_SMART_SCENE_SUCCESS = USER_LOGIN + 1023;
	public static final int VIEW_SMART_SCENE_FAIL = USER_LOGIN + 1024;
	public static final int DEL_SMART_SCENE_SUCCESS = USER_LOGIN + 1025;
	public static final int DEL_SMART_SCENE_FAIL = USER_LOGIN + 1026;
	public static final int EDIT_SMART_SCENE_SUCCESS = USER_LOGIN + 1027;
	public static final int EDIT_SMART_SCENE_FAIL = USER_LOGIN + 1028;
	public static final int REFRESH_SMART_SCENE_LIST = USER_LOGIN + 1029;
	
	public static final int DEVICE_LOAD_FINISHED = USER_LOGIN + 1030;
	public static final int DEVICE_LOADING_PERCENT = USER_LOGIN + 1031;

	public static final int DEVICE_TO_SHARE = USER_LOGIN + 1032;
	public static final int DEVICE_TO_MESSAGE = USER_LOGIN + 1033;

	public static final int DEVICE_EDIT_NAME = USER_LOGIN + 1035;

	/**
	 * SOCIAL_TO_SHARE (1034) is declared after DEVICE_EDIT_NAME (1035). Both keep unique values
	 * within the unbroken 1032–1040 run.
	 */
	public static final int SOCIAL_TO_SHARE = USER_LOGIN + 1034;
	public static final int DEVICE_DELETE = USER_LOGIN + 1036;
	public static final int DEVICE_CHANGE_WIFI = USER_LOGIN + 1037;
	public static final int DEVICE_UPGRADE = USER_LOGIN + 1038;
	public static final int DEVICE_TO_ABOUT = USER_LOGIN + 1039;
	public static final int GET_DEVICE_LIST_FAIL = USER_LOGIN + 1040;

	public static final int MSG_NEW_DEVICE = USER_LOGIN + 8018;
	public static final int MSG_FAULT = USER_LOGIN + 8035;

	/**
	 * The group codes continue from 1041/1042 above, with modify at 1043/1044 and delete at
	 * 1045/1046. Offsets 1047 and 1048 are unused before the speech codes at 1049.
	 */
	public static final int MOD_DEVICE_GROUP_SUCCESS = USER_LOGIN + 1043;
	public static final int MOD_DEVICE_GROUP_FAIL = USER_LOGIN + 1044;
	public static final int DEL_DEVICE_GROUP_SUCCESS = USER_LOGIN + 1045;
	public static final int DEL_DEVICE_GROUP_FAIL = USER_LOGIN + 1046;

	public static final int DEVICE_FAULT_CHANGE = USER_LOGIN + 1082;
	public static final int DEVICE_MENU_STATUS_CHANGE = USER_LOGIN + 1081;
	/**
	 * The speech codes use offsets 1049 to 1053. The send step has three outcome codes, success,
	 * fail and timeout, on the consecutive values 2051 to 2053.
	 */
	public static final int SPEECH_CONTROL_PARSE_SUCCESS = USER_LOGIN+1049;
	public static final int SPEECH_CONTROL_PARSE_FAIL = USER_LOGIN+1050;
	public static final int SEND_SPEECH_COMMAND_SUCCESS = USER_LOGIN+1051;
	public static final int SEND_SPEECH_COMMAND_FAIL = USER_LOGIN+1052;
	public static final int SEND_SPEECH_COMMAND_TIMEOUT = USER_LOGIN+1053;
	/**
	 * These four codes jump to the fourth band, 9030 to 9033. The device-user entries that follow
	 * return to the second band from 1054.
	 */
	public static final int GET_MSG_DETAIL_SUCCESS = USER_LOGIN+8030;
	public static final int GET_MSG_DETAIL_FAIL = USER_LOGIN+8031;
	public static final int GET_DEVICE_VERSION_SUCCESS = USER_LOGIN+8032;
	public static final int GET_DEVICE_VERSION_FAIL = USER_LOGIN+8033;
	/**
	 * Offsets 1054 to 1064 run without gaps, from DEVICE_INFO_REPORT_PUSH (2054) to
	 * DEVICE_GUESS_INFO_CHANGE (2064).
	 */
	public static final int DEVICE_INFO_REPORT_PUSH = USER_LOGIN+1054;
	public static final int DEVICE_USERS = USER_LOGIN + 1055;
	public static final int GET_DEVICE_USERS_SUCCESS = USER_LOGIN + 1056;
	public static final int GET_DEVICE_USERS_FAIL = USER_LOGIN + 1057;
	public static final int TRANSFER_HOST_SUCCESS = USER_LOGIN + 1058;
	public static final int TRANSFER_HOST_FAIL = USER_LOGIN + 1059;
	public static final int CLOSE_DEVICE_WEBVIEW = USER_LOGIN + 1060;
	public static final int DEVICE_STATUS_CHANGE = USER_LOGIN + 1061;
	public static final int MATCH_DEVICE_TYPE = USER_LOGIN + 1062;
	public static final int MATCH_DEVICE_STATUS = USER_LOGIN + 1063;
	public static final int DEVICE_GUESS_INFO_CHANGE = USER_LOGIN + 1064;

	/**
	 * The IR codes here, together with the two declared earlier at 1074 and 1075, cover offsets
	 * 1070 to 1080 without gaps.
	 */
	public static final int MSG_IR_GET_BRAND_LIST_SUCCESS = USER_LOGIN + 1070;
	public static final int MSG_IR_GET_BRAND_LIST_FAILED = USER_LOGIN + 1071;
	public static final int MSG_IR_GET_MATCH_CODE_SUCCESS = USER_LOGIN + 1072;
	public static final int MSG_IR_GET_MATCH_CODE_FAILED = USER_LOGIN + 1073;
	public static final int MSG_IR_GET_DEVICE_ID_SUCCESS = USER_LOGIN + 1076;
	public static final int MSG_IR_GET_DEVICE_ID_FAILED = USER_LOGIN + 1077;
	public static final int MSG_IR_GET_TIMER_TASK_COUNT_SUCCESS = USER_LOGIN + 1078;
	public static final int MSG_IR_GET_SELF_MATCHED_LIST_SUCCESS = USER_LOGIN + 1079;
	public static final int MSG_IR_GET_SELF_MATCHED_LIST_FAILED = USER_LOGIN + 1080;

	/**
	 * The camera and code-library codes fill 1065 to 1069, declared in the order 1068, 1069, 1067,
	 * 1065, 1066.
	 */
	public static final int IR_CODE_LIB_MATCH_SUCCESS = USER_LOGIN + 1068;
	public static final int IR_CODE_LIB_MATCH_FAIL = USER_LOGIN + 1069;
	public static final int CAMERA_SCREENSHOT_SUCCESS = USER_LOGIN + 1067;
	public static final int CAMERA_SERVER_INFO_SUCCESS = USER_LOGIN + 1065;
	public static final int CAMERA_SERVER_INFO_FAIL = USER_LOGIN + 1066;

	/**
	 * Offsets 1084 to 1086 are declared in the order 1086, 1084, 1085. The next offsets, 1087 and
	 * 1088, appear further down with the group sort codes.
	 */
	public static final int SMS_SEND_REQ_SUCCESS = USER_LOGIN + 1086;
	public static final int DEVICE_DATA_REQ_SUCCESS = USER_LOGIN + 1084;
	public static final int DEVICE_DATA_REQ_FAIL = USER_LOGIN + 1085;

	public static final int DEVICE_WEBVIEW_TOAST = USER_LOGIN + 1089;

	public static final int DEVICE_OPT_ERROR = USER_LOGIN + 1090;
	public static final int MSG_CLOSE_WEB_ACTIVITY = USER_LOGIN + 1091;

	/**
	 * These codes reach back to the low end of the second band, offsets 1015 to 1020, declared in
	 * the order 1019, 1020, 1017, 1018, 1015, 1016.
	 */
	public static final int DEVICE_INTRO_SUCCESS = USER_LOGIN + 1019;
	public static final int DEVICE_INTRO_FAIL = USER_LOGIN + 1020;
	public static final int DEVICE_TYPES_SUCCESS = USER_LOGIN + 1017;
	public static final int DEVICE_TYPES_FAIL = USER_LOGIN + 1018;

	public static final int DEVICE_SHARE_CODE_SUCCESS = USER_LOGIN + 1015;
	public static final int DEVICE_SHARE_CODE_FAIL = USER_LOGIN + 1016;

	/**
	 * Offsets 1092 to 1094 are the highest in the second band, so MSG_DEVICE_AP_CONFIG (2094) is
	 * its top value. A new entry in this band goes above 1094 or into a free offset: 1014, 1047 or
	 * 1048.
	 */
	public static final int DEVICE_AP_INTRO_SUCCESS = USER_LOGIN + 1092;
	public static final int DEVICE_AP_INTRO_FAIL = USER_LOGIN + 1093;

	public static final int MSG_DEVICE_AP_CONFIG = USER_LOGIN + 1094;

	public static final int SORT_DEVICE_GROUP_SUCCESS = USER_LOGIN + 1087;
	public static final int SELECT_DEVICE_GROUP = USER_LOGIN + 1088;

	/**
	 * The fifth band resumes at offset 9041, right after the statistics pair at 9039/9040. It runs
	 * without gaps to 9075, giving values 10041 to 10075.
	 */
	public static final int GET_RECOMMEND_SCENE_LIST_SUCCESS = USER_LOGIN + 9041;
	public static final int GET_RECOMMEND_SCENE_LIST_FAIL = USER_LOGIN + 9042;
	public static final int GET_CUSTOM_SCENE_LIST_SUCCESS = USER_LOGIN + 9043;
	public static final int GET_CUSTOM_SCENE_LIST_FAIL = USER_LOGIN + 9044;
	public static final int SWITCH_SCENE_SUCCESS = USER_LOGIN + 9045;
	public static final int SWITCH_SCENE_FAIL = USER_LOGIN + 9046;
	public static final int APPLY_SCENE_SUCCESS = USER_LOGIN + 9047;
	public static final int APPLY_SCENE_FAIL = USER_LOGIN + 9048;
	/**
	 * The refresh code at 9049 stands alone between pairs, so the success/fail pairs after it
	 * start on even offsets: 9050/9051 up to 9074/9075.
	 */
	public static final int LOCATION_SCENE_DATA_REFRESH = USER_LOGIN + 9049;
	public static final int GET_PROVINCE_LIST_SUCCESS = USER_LOGIN + 9050;
	public static final int GET_PROVINCE_LIST_FAIL = USER_LOGIN + 9051;
	public static final int GET_PROVINCE_INFO_SUCCESS = USER_LOGIN + 9052;
	public static final int GET_PROVINCE_INFO_FAIL = USER_LOGIN + 9053;
	public static final int GET_WEATHER_LIST_SUCCESS = USER_LOGIN + 9054;
	public static final int GET_WEATHER_LIST_FAIL = USER_LOGIN + 9055;
	public static final int GET_SCENE_USER_DEVICE_SUCCESS = USER_LOGIN + 9056;
	public static final int GET_SCENE_USER_DEVICE_FAIL = USER_LOGIN + 9057;
	public static final int CREATE_SCENE_SUCCESS = USER_LOGIN + 9058;
	public static final int CREATE_SCENE_FAIL = USER_LOGIN + 9059;
	public static final int GET_COMMON_SCENE_LIST_SUCCESS = USER_LOGIN + 9060;
	public static final int GET_COMMON_SCENE_LIST_FAIL = USER_LOGIN + 9061;
	public static final int GET_DEVICE_DESC_SUCCESS = USER_LOGIN + 9062;
	public static final int GET_DEVICE_DESC_FAIL = USER_LOGIN + 9063;
	public static final int EDIT_SCENE_SUCCESS = USER_LOGIN + 9064;
	public static final int EDIT_SCENE_FAIL = USER_LOGIN + 9065;

	public static final int DELETE_SCENE_SUCCESS = USER_LOGIN + 9066;
	public static final int DELETE_SCENE_FAIL = USER_LOGIN + 9067;
	public static final int LOOK_SCENE_SUCCESS = USER_LOGIN + 9068;
	public static final int LOOK_SCENE_FAIL = USER_LOGIN + 9069;

	public static final int GET_SCENE_RECOMMEND_DEVICE_SUCCESS = USER_LOGIN + 9070;
	public static final int GET_SCENE_RECOMMEND_DEVICE_FAIL = USER_LOGIN + 9071;
	public static final int GET_SCENE_RECOMMEND_PRODUCT_DEVICE_SUCCESS = USER_LOGIN + 9072;
	public static final int GET_SCENE_RECOMMEND_PRODUCT_DEVICE_FAIL = USER_LOGIN + 9073;
	public static final int GET_SCENE_RECORD_SUCCESS = USER_LOGIN + 9074;
	/**
	 * GET_SCENE_RECORD_FAIL holds the highest value in the class, 1000 + 9075 = 10075. Every
	 * constant lies between USER_LOGIN (1000) and this one.
	 */
	public static final int GET_SCENE_RECORD_FAIL = USER_LOGIN + 9075;

}
