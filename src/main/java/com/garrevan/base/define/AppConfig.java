package com.garrevan.base.define;

/**
 * App settings read from the manifest meta-data in CloudWindowApp.configApp, plus the download
 * URLs built from them.
 */
public class AppConfig {
	public static int PLATFORM_ID;
	public static String APP_ID;
	public static String CATALOG_ID;
	public static String CATEGORY_APP;
	public static String APP_DOWNLOAD_URL;
	public static String SCAN_DOWNLOAD_URL;
	public static String ALI_WEATHER_APPCODE;
	public static boolean APP_INTERFACE_LIMIT = false;
	public static String UM_KEY;
	public static String WX_APP_ID;
	public static String WX_APP_KEY;
	public static String QQ_APP_ID;
	public static String QQ_APP_KEY;
	public static String SINA_APP_KEY;
	public static String SINA_APP_SECRET;
	// 爱币商城开关
	public static boolean sUseYouZanMall = false;
}
