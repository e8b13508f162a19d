/*
 * Holds the API host, the URL bases built from it and the login server address. resetServer swaps
 * the host, rebuilds every base URL and, once an Android context is set, saves the new addresses
 * to SharedPreferences.
 */
package com.ixritec.machtalk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class Server {

    public static int SERVER_TYPE_DEFAULT = 0;
    public static int SERVER_TYPE_TEST = 1;
    public static int SERVER_TYPE_DEVELOP = 2;


	public  static  String loginAddr = "nls.vendor.example";
    public  static  int loginPort = 6779;

    public static String host = "https://papi.vendor.example";

	/**
	 * The base URLs below are fixed when the class loads; changing host or apiVersion directly
	 * leaves them unchanged, so resetServer rebuilds them.
	 */
	public static String apiVersion = "/v1";
    /********************基本信息父***********************/
    public static String baseUrl = host + apiVersion;
    /********************用户信息***********************/
    public static String baseUser = baseUrl + "/user";
    /********************设备信息***********************/
    public static String baseDevice = baseUrl + "/device";
    /********************APP信息***********************/
    public static String baseApp = baseUrl + "/app";
    /********************资讯信息***********************/
    public static String baseInfo = baseUrl + "/info";
    /********************家庭信息***********************/
    public static String baseFamily = baseUrl + "/family";
    /********************场景信息***********************/
    public static String baseScene = baseUrl + "/deviceRule";
    /********************历史数据***********************/
	public static String baseData = baseUrl + "/data";

    private Server() {
	}

    public static void resetServer(String shost, String loginAddr2, int loginPort2) {
        host = shost;
        baseUrl = host + apiVersion;
        baseUser = baseUrl + "/user";
        baseDevice = baseUrl + "/device";
        baseApp = baseUrl + "/app";
        baseInfo = baseUrl + "/info";
        baseFamily = baseUrl + "/family";
        baseScene = baseUrl + "/deviceRule";
		baseData = baseUrl + "/data";
        // With a null loginAddr2, loginPort2 is ignored and the previous login address and port
        // stay.
        if (loginAddr2 != null) {
            loginAddr = loginAddr2;
            loginPort = loginPort2;
        }

        if (MachtalkSDKGlobal.context != null) {
            SharedPreferences sp = MachtalkSDKGlobal.context.getSharedPreferences(Constant.SP_FILE_NAME,
                    Context.MODE_PRIVATE);
            Editor ed = sp.edit();
            ed.putString(Constant.SP_KEY_HTTPADDR, shost);
            // The login entry is written as address:port from the current fields, so it is saved
            // even when loginAddr2 was null; apply writes to disk in the background.
            ed.putString(Constant.SP_KEY_LOGINADDR, loginAddr + ":" + loginPort);
            ed.apply();
        }

	}
}
