/*
 * Holds only public int constants, grouped by number range, which other code uses as message,
 * request and status codes; the class has no state or methods. The ranges do not overlap, so a
 * code from one group never equals a code from another: 1000–1011 for device and notification
 * codes, 10000–10018 for login, update and request codes, 20001–200711 for weather fields,
 * 3000–3009 for menu fields, and 0–8 for upgrade progress. -100000 lies outside every range.
 */
package com.ixritec.machtalk.util;

public class TYPE {
    /**
     * The fault codes 1007 and 1008 sit inside the 1000–1011 block, between the DVID codes 1006
     * and 1011.
     */
    public static final int DEVICE_FAULT_ID = 1007;
    public static final int DEVICE_FAULT_CONTENT = 1008;
    /**
     * Negative and far below every other range here, so it can never match a real code from this
     * class.
     */
    public static final int INVALID = -100000;
    /**
     * The update codes fill 10010–10013 but are declared out of numeric order, so rely on the
     * names, not on their position in the list.
     */
    public static final int NO_UPDATE_NO_WIFI = 10011;
    public static final int NO_UPDATE_SELF_UPDATE = 10013;
    public static final int NO_UPDATE_NO_NEED = 10012;
    public static final int UPDATE_WIFI_OK = 10010;
    /**
     * Together with MD5S_REQ_CODE below, the request codes fill 10014–10016.
     */
    public static final int FILE_REQ_CODE = 10015;
    public static final int MD5_REQ_CODE = 10014;
    public static final int MD5S_REQ_CODE = 10016;
    /**
     * Five consecutive codes from 10000 to 10004, below the update and request block that starts
     * at 10010.
     */
    public static final int LOGIN_FROM_SPLASH = 10000;
    public static final int LOGIN_FROM_LOGIN = 10001;
    public static final int LOGIN_FROM_BACK = 10002;
    public static final int LOGIN_FROM_BIND = 10003;
    public static final int LOGIN_FROM_REG = 10004;
    /**
     * DVID codes use 1000–1006 and 1011; 1007–1010 in this block are already taken by the fault,
     * module and locale codes, so a new value here must skip them.
     */
    public static final int DVID_NOTIFY_CHANGE = 1000;
    public static final int DVID_LAN_CHANGE = 1001;
    public static final int DVID_ONLINE_CHANGE = 1002;
    public static final int DVID_ONLY_LAN_ONLINE = 1003;
    public static final int DVID_GUESS_PRODUCT = 1004;
    public static final int DVID_GUESS_KEY = 1005;
    public static final int DVID_GUESS_REPORT_RESULT = 1006;
    public static final int DVID_BLE_OPEN = 1011;
    public static final int LOCALE_LANG = 1010;
    public static final int DEVICE_NEW_MODULE = 1009;
    /**
     * Real-time weather fields are 2000 followed by one field digit: 1 temperature, 2 code, 3
     * description.
     */
    public static final int DVID_REAL_TIME_WEATHER_DESC = 20003;
    public static final int DVID_REAL_TIME_WEATHER_TEMP = 20001;
    public static final int DVID_REAL_TIME_WEATHER_CODE = 20002;

    /**
     * Forecast day N (1–7) is 200N followed by a field suffix: 2 code, 3 description, 4 week and 5
     * date, or the two-digit 10 and 11 for low and high temperature. Day 3 high is therefore 2003
     * followed by 11, giving 200311.
     */
    public static final int DVID_FUTURE1_WEATHER_CODE = 20012;
    public static final int DVID_FUTURE1_WEATHER_DESC = 20013;
    public static final int DVID_FUTURE1_WEATHER_WEEK = 20014;
    public static final int DVID_FUTURE1_WEATHER_DATE = 20015;
    public static final int DVID_FUTURE1_WEATHER_TEMP_LOW = 200110;
    public static final int DVID_FUTURE1_WEATHER_TEMP_HIGH = 200111;

    public static final int DVID_FUTURE2_WEATHER_CODE = 20022;
    public static final int DVID_FUTURE2_WEATHER_DESC = 20023;
    public static final int DVID_FUTURE2_WEATHER_WEEK = 20024;
    public static final int DVID_FUTURE2_WEATHER_DATE = 20025;
    public static final int DVID_FUTURE2_WEATHER_TEMP_LOW = 200210;
    public static final int DVID_FUTURE2_WEATHER_TEMP_HIGH = 200211;

    public static final int DVID_FUTURE3_WEATHER_CODE = 20032;
    public static final int DVID_FUTURE3_WEATHER_DESC = 20033;
    public static final int DVID_FUTURE3_WEATHER_WEEK = 20034;
    public static final int DVID_FUTURE3_WEATHER_DATE = 20035;
    public static final int DVID_FUTURE3_WEATHER_TEMP_LOW = 200310;
    public static final int DVID_FUTURE3_WEATHER_TEMP_HIGH = 200311;

    public static final int DVID_FUTURE4_WEATHER_CODE = 20042;
    public static final int DVID_FUTURE4_WEATHER_DESC = 20043;
    public static final int DVID_FUTURE4_WEATHER_WEEK = 20044;
    public static final int DVID_FUTURE4_WEATHER_DATE = 20045;
    public static final int DVID_FUTURE4_WEATHER_TEMP_LOW = 200410;
    public static final int DVID_FUTURE4_WEATHER_TEMP_HIGH = 200411;

    public static final int DVID_FUTURE5_WEATHER_CODE = 20052;
    public static final int DVID_FUTURE5_WEATHER_DESC = 20053;
    public static final int DVID_FUTURE5_WEATHER_WEEK = 20054;
    public static final int DVID_FUTURE5_WEATHER_DATE = 20055;
    public static final int DVID_FUTURE5_WEATHER_TEMP_LOW = 200510;
    public static final int DVID_FUTURE5_WEATHER_TEMP_HIGH = 200511;

    public static final int DVID_FUTURE6_WEATHER_CODE = 20062;
    public static final int DVID_FUTURE6_WEATHER_DESC = 20063;
    public static final int DVID_FUTURE6_WEATHER_WEEK = 20064;
    public static final int DVID_FUTURE6_WEATHER_DATE = 20065;
    public static final int DVID_FUTURE6_WEATHER_TEMP_LOW = 200610;
    public static final int DVID_FUTURE6_WEATHER_TEMP_HIGH = 200611;

    public static final int DVID_FUTURE7_WEATHER_CODE = 20072;
    public static final int DVID_FUTURE7_WEATHER_DESC = 20073;
    public static final int DVID_FUTURE7_WEATHER_WEEK = 20074;
    public static final int DVID_FUTURE7_WEATHER_DATE = 20075;
    public static final int DVID_FUTURE7_WEATHER_TEMP_LOW = 200710;
    public static final int DVID_FUTURE7_WEATHER_TEMP_HIGH = 200711;

    /**
     * Menu fields take consecutive codes 3000–3009 in declaration order.
     */
    public static final int DVID_MENU_ID = 3000;
    public static final int DVID_MENU_NAME = 3001;
    public static final int DVID_MENU_TOTAL_STEP = 3002;
    public static final int DVID_MENU_STEP = 3003;
    public static final int DVID_MENU_LEFT_TIME= 3004;
    public static final int DVID_MENU_STEP_NOTICE = 3005;
    public static final int DVID_MENU_STATUS = 3006;
    public static final int DVID_MENU_STEP_PIC = 3007;
    public static final int DVID_MENU_STEP_INTRO = 3008;
    public static final int DVID_MENU_NEXT_NEED_DEVICE = 3009;

    /**
     * These two codes continue the 10000 block after MD5S_REQ_CODE, at 10017 and 10018.
     */
    public static final int SMART_ADDING_DEVICE_CONFIG = 10017;
    public static final int SMART_MOD_DEVICE_WIFI = 10018;
    /**
     * Upgrade progress states run from 0 to 8. 0 is the no-upgrade state, 1–4 are the download
     * phase and 5–8 the upgrade phase, each phase in the order begin, in progress, success, fail.
     */
    public static final int TYPE_NOT_IN_UPGRADE =0;
    public static final int TYPE_DOWNLOAD_BEGIN =1;
    public static final int TYPE_DOWNLOAD_GONING = 2;
    /**
     * Deprecated, but values 3 and 4 still keep the sequence contiguous between the download and
     * upgrade states.
     */
    @Deprecated
    public static final int TYPE_DOWNLOAD_SUCCESS = 3;
    @Deprecated
    public static final int TYPE_DOWNLOAD_FAIL =4;

    public static final int TYPE_UPGRADE_BEGIN =5;
    public static final int TYPE_UPGRADE_GONING = 6;
    public static final int TYPE_UPGRADE_SUCCESS = 7;
    public static final int TYPE_UPGRADE_FAIL =8;
}
