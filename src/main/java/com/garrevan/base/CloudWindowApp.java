/*
 * Bootstraps the application in each process it starts in: it fixes storage paths under external
 * storage, copies manifest metadata into the static AppConfig, builds the Server endpoints, then
 * overrides them from server info stored through DBUtil. Work is split by process name.
 * MachtalkSDK is set up in every process whose name lacks ":remote". The socket listener, cache,
 * user copy, WX registration and pedometer run only where the name contains neither ":remote" nor
 * ":CloudService". getResources pins the font scale to the default, so text ignores the system
 * font size.
 */
package com.garrevan.base;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Environment;
import android.support.multidex.MultiDex;
import android.text.TextUtils;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.garrevan.base.core.BaseHandler;
import com.garrevan.base.core.CrashHandler;
import com.garrevan.base.data.DBUtil;
import com.garrevan.base.define.AppConfig;
import com.garrevan.base.define.Constant;
import com.garrevan.base.define.ID;
import com.garrevan.base.define.Server;
import com.garrevan.base.manager.CacheManager;
import com.garrevan.base.util.Global;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.Pedometer;
import com.garrevan.bean.YouZanMallHomeInfo;
import com.garrevan.garrevan.adapter.SocketMsgAdapter;
import com.garrevan.garrevan.util.CustomRequestManager;
import com.garrevan.garrevan.util.UserManager;
import com.ixritec.machtalk.MachtalkSDK;
import com.ixritec.machtalk.http.HttpCallback;
import com.ixritec.machtalk.http.core.ICallback;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class CloudWindowApp extends Application {
	private static final String TAG = CloudWindowApp.class.getSimpleName();
	public static boolean isForeground = false;
	public LocationService locationService;
	public static boolean isProcessRecord = false;
	public static boolean queryDevStatusWhenLaunch = false;
	//异步获取youzanmall信息的状态
	public int getMallInfoStatus = 0;
	//爱币商城信息
	public YouZanMallHomeInfo youZanMallHomeInfo;
	@Override
	public void onCreate() {
		super.onCreate();
		// Start time, used by the final log line to report how long startup took.
		long time = System.currentTimeMillis();
		// Assigned before the rest of startup runs, so later steps can reach the application
		// context through Global.
		Global.context = this;
		String sdcard = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		// Each path is built from the one before it, so the order matters; with a root of
		// "/storage/emulated/0", LOG_PATH becomes "/storage/emulated/0/garrevan/cloudWindow/log".
		Constant.BASE_PATH = sdcard + File.separator + "garrevan";
		Constant.SOFT_PATH = Constant.BASE_PATH + File.separator + "cloudWindow";
		Constant.LOG_PATH = Constant.SOFT_PATH + File.separator + "log";
		
		locationService = new LocationService(getApplicationContext());
		// Null when no running process matches our pid; then the whole per-process block below is
		// skipped and only the paths and location service are set.
		String processName = getProcessName(this, android.os.Process.myPid());
		Log.i(TAG, "================CloudWindowApp Created!===================" + "processName=" + processName);
		if(null != processName) {
			CrashHandler crashHandler = CrashHandler.getInstance();
			crashHandler.init(this);
			ApplicationInfo appInfo = null;
			try {
				appInfo = this.getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			// If the package lookup threw, appInfo stays null, configApp is skipped and AppConfig
			// keeps its defaults.
			if(null != appInfo) {
				configApp(appInfo);
			}
			// configApp must run first because these URLs embed AppConfig.APP_ID; with APP_ID "12"
			// the first becomes the v1 base plus "/downloadApp/page/12".
			Server.init(Server.SERVER_OPEN_API);
			//重新封装服务器
			AppConfig.APP_DOWNLOAD_URL = Server.httpServer_open_api_v1 + "/downloadApp/page/" + AppConfig.APP_ID;
			AppConfig.SCAN_DOWNLOAD_URL = Server.httpServer_open_api_v1 + "/downloadApp/" + AppConfig.APP_ID;
			
			// update server info
			HashMap<String, String> map = DBUtil.instance().getServerInfo();
			// Stored server info replaces the endpoints from Server.init. The download URLs above
			// were built earlier, so they keep the Server.init base. Both v1 and V20 bases end in
			// "/v1".
			if (map != null) {
				String apiAddr = map.get("API_ADDR");
				String loginAddr = map.get("LOGIN_ADDR");
				Server.httpServer = apiAddr;
				// 接口版本v1
				Server.httpServer_open_api_v1 = Server.httpServer + "/v1"; // open api
				Server.httpServer_V20 = Server.httpServer + "/v1"; // open api
				Server.open_api_baseUser = Server.httpServer_open_api_v1 + "/user";
				Server.open_api_baseDevice = Server.httpServer_open_api_v1 + "/device";
				Server.open_api_baseApp = Server.httpServer_open_api_v1 + "/app";
				Server.open_api_baseInfo = Server.httpServer_open_api_v1 + "/info";
				Server.open_api_baseFamily = Server.httpServer_open_api_v1 + "/family";
				Server.open_api_baseScene = Server.httpServer_open_api_v1 + "/deviceRule";
				Server.loginAddr = loginAddr.split(":")[0];
				Server.loginPort = Integer.parseInt(loginAddr.split(":")[1]);
			}
			boolean isServerProcess = processName.contains(":remote");
			//只有cloudService启动或者主界面进程启动的时后需要初始化MachtalkSDK
			if(!isServerProcess){

				// Hands the endpoints, possibly overridden above, to the SDK ahead of init.
				MachtalkSDK.resetServer(Server.httpServer, Server.loginAddr, Server.loginPort);
				MachtalkSDK.enableLog(BuildConfig.DEBUG,true,7);
				// set log path
				MachtalkSDK.setLogPath(this,Constant.LOG_PATH);
				// init sdk
				MachtalkSDK.init(this,String.valueOf(AppConfig.PLATFORM_ID),AppConfig.APP_ID,null);
				//只有主进程需要SocketMsgAdapter和CacheManager.initCache()
				if(!processName.contains(":CloudService")) {
					// The message listener and cache are only set up in the process with neither
					// suffix.
					MachtalkSDK.getMessageManager().addListener(new SocketMsgAdapter());
					CacheManager.initCache();
					// Copies the saved Global.user into UserManager.user field by field, mapping
					// its uid onto openId.
					UserManager.user.setUsername(Global.user.getUsername());
					UserManager.user.setLoginName(Global.user.getLoginName());
					UserManager.user.setPassword(Global.user.getPassword());
					UserManager.user.setOpenId(Global.user.getUid());
					UserManager.user.setType(Global.user.getType());
					UserManager.user.setTelephone(Global.user.getTelephone());

					//注册微信
					IWXAPI wxapi = WXAPIFactory.createWXAPI(this, null);
					// Uses WX_APP_ID, which configApp read from the "wx_app_id" metadata.
					wxapi.registerApp(AppConfig.WX_APP_ID);

					//爱币商城的开关
					AppConfig.sUseYouZanMall = appInfo.metaData.getBoolean("use_youzan_mall", false);
				}
			}

			//开启步数统计
			if (!processName.contains(":CloudService") && !processName.contains(":remote")){
				// The step counter is registered only in the process whose name has neither
				// ":CloudService" nor ":remote".
				Pedometer p = new Pedometer(this);
				p.register();
			}
		}
		Log.i(TAG, "application launch time:" + (System.currentTimeMillis()-time));
	}

	@Override
	public void onTerminate() {
		Log.i(TAG, "================CloudWindowApp onTerminate!===================");
		super.onTerminate();
		// The SDK is destroyed only in the process with neither suffix, even though init also runs
		// in the ":CloudService" process.
		String processName = getProcessName(this, android.os.Process.myPid());
		if(null != processName) {
			boolean isMainProcess = !processName.contains(":CloudService") && !processName.contains(":remote");
			if(isMainProcess) {
				MachtalkSDK.destroy();
			}
		}
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Installing MultiDex here, before onCreate, makes classes in secondary dex files loadable
		// during startup.
		MultiDex.install(this);
	}

	/**
	 * Scans the running app processes for the given pid and returns its name, or null when the
	 * list is null or no entry matches.
	 */
	protected String getProcessName(Context cxt, int pid) {
		String processName = null;
		ActivityManager am = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> l = am.getRunningAppProcesses();
		if(null != l) {
			Iterator<ActivityManager.RunningAppProcessInfo> i = l.iterator();
			ActivityManager.RunningAppProcessInfo info = null;
			while (i.hasNext()) {
				info = i.next();
				if (info.pid == pid) {
					processName = info.processName;
					break;
				}
			}
		}
		return processName;
	}

	/**
	 * Reads manifest meta-data into AppConfig. Bundle.getInt returns 0 for an absent key, which is
	 * what the appId and categoryId checks detect; they only log and do not stop startup. The
	 * weather code and UM key override defaults only when present. The WX, QQ and SINA values are
	 * always overwritten, so a missing int key becomes "0" through String.valueOf.
	 */
	private void configApp(ApplicationInfo appInfo) {
		int platformId = appInfo.metaData.getInt("com.garrevan.platformId");
		int appId = appInfo.metaData.getInt("com.garrevan.appId");
		int categoryId = appInfo.metaData.getInt("com.garrevan.categoryId");
		String category = appInfo.metaData.getString("com.category.app");
		String aliWeatherAppCode = appInfo.metaData.getString("ali.weather.code");
		Log.i(TAG, "平台ID为:" + platformId  +" appId=" + appId + " 层级id=" + categoryId + " app标识=" + category);
		if(0 == appId) {
			Log.e(TAG, "未配置app did，应用无法正常运行");
		}
		if(0 == categoryId) {
			Log.e(TAG, "未配置category did，应用无法正常运行");
		}

		AppConfig.PLATFORM_ID = platformId;
		AppConfig.APP_ID = String.valueOf(appId);
		AppConfig.CATALOG_ID = String.valueOf(categoryId);
		AppConfig.CATEGORY_APP = category;
		if(!TextUtils.isEmpty(aliWeatherAppCode)){
			AppConfig.ALI_WEATHER_APPCODE = aliWeatherAppCode;
		}
		AppConfig.APP_INTERFACE_LIMIT = appInfo.metaData.getBoolean("app.interface.limit", false);

		String umKey = appInfo.metaData.getString("UMENG_APPKEY");
		String wxAppId = appInfo.metaData.getString("wx_app_id");
		String wxAppKey = appInfo.metaData.getString("wx_app_key");
		int QQAppId = appInfo.metaData.getInt("qq_app_id");
		String QQAppKey = appInfo.metaData.getString("qq_app_key");
		int SINAAppId = appInfo.metaData.getInt("sina_app_id");
		String SINAAppKey = appInfo.metaData.getString("sina_app_key");
		if(null !=umKey) {
			AppConfig.UM_KEY = umKey;
		}
		AppConfig.WX_APP_ID = wxAppId;
		AppConfig.WX_APP_KEY = wxAppKey;
		AppConfig.QQ_APP_ID = String.valueOf(QQAppId);
		AppConfig.QQ_APP_KEY = QQAppKey;
		AppConfig.SINA_APP_KEY = String.valueOf(SINAAppId);
		AppConfig.SINA_APP_SECRET = SINAAppKey;
		
	}
	
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Resets the scale through getResources before the framework handles the new
        // configuration.
        if (newConfig.fontScale != 1) 
        	getResources();
        super.onConfigurationChanged(newConfig);
    }

	@Override
    public Resources getResources() {
        Resources res = super.getResources();
        // Any non-default scale, for example 1.3, is reset. setToDefaults clears every
        // configuration field, not only fontScale, before updateConfiguration applies it.
        if (res.getConfiguration().fontScale != 1) {
        	//非默认值
            Configuration newConfig = new Configuration();
            newConfig.setToDefaults();//设置默认
            res.updateConfiguration(newConfig, res.getDisplayMetrics());
        }
    	return res;
    }

	/**
	 * Sets getMallInfoStatus to 3 when the reply has both url and clientId, 1 when data is
	 * missing, access throws or one of the two fixed network error payloads arrives, and 2 for any
	 * other failure. Every path posts GET_MALL_INFO_COMPLETE so a listener can read the status.
	 */
	private void getMallHomeInfo() {
		ICallback callback = new HttpCallback<YouZanMallHomeInfo>() {

			@Override
			public void onSuccess(YouZanMallHomeInfo obj) {
				Log.e(TAG, "getMallHomeUrl onSuccess");
				if (obj != null) {
					try {
						if (obj.getUrl() != null && obj.getClientId() != null) {
							youZanMallHomeInfo = obj;
							getMallInfoStatus = 3;
						} else {
							getMallInfoStatus = 1;
						}
					} catch (Exception e) {
						getMallInfoStatus = 1;
					}
				} else {
					getMallInfoStatus = 1;
				}
				BaseHandler.sendMsg(ID.GET_MALL_INFO_COMPLETE);
			}

			@Override
			public void onFailed(String error) {
				String noNetwork = "{\"code\":\"-3003\",\"msg\":\"http请求超时\"}";
				String serverError = "{\"code\":\"-3004\",\"msg\":\"http连接异常\"}";
				// Compares against the exact JSON text of two SDK errors; any other failure text
				// counts as status 2.
				if (noNetwork.equals(error) || serverError.equals(error)) {
					getMallInfoStatus = 1;
				} else {
					getMallInfoStatus = 2;
				}
				BaseHandler.sendMsg(ID.GET_MALL_INFO_COMPLETE);
				Log.e(TAG, "getMallHomeUrl onFailed:" + error);
			}
		};

		CustomRequestManager.getYouZanMallHomeUrl(callback);
	}

}
