/*
 * Static entry point that sets up the SDK once per process and then hands out shared manager
 * objects. init stores the platform id, app id and context in MachtalkSDKGlobal, fixes the storage
 * directories and reads two manifest meta-data flags. In any process whose name lacks
 * ":CloudService", it also creates the four managers, restores saved server addresses, installs
 * the HTTP processor and binds the service handler. In the ":CloudService" process it only reports
 * success. The getters, destroy, resetServer and checkInit all rely on the state that init leaves
 * behind.
 */
package com.ixritec.machtalk;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.ixritec.machtalk.bean.export.User;
import com.ixritec.machtalk.http.OKHttpProcessor;
import com.ixritec.machtalk.http.RequestManager;
import com.ixritec.machtalk.http.core.HttpProxy;
import com.ixritec.machtalk.manager.DeviceManager;
import com.ixritec.machtalk.manager.MenuManager;
import com.ixritec.machtalk.manager.MessageManager;
import com.ixritec.machtalk.service.ServiceHandler;
import com.ixritec.machtalk.util.Constant;
import com.ixritec.machtalk.util.Log;
import com.ixritec.machtalk.util.MachtalkSDKGlobal;
import com.ixritec.machtalk.util.Server;
import com.ixritec.machtalk.util.Util;

import java.io.File;
import java.util.List;

public class MachtalkSDK {

	private static MessageManager mMessageManager = null;
	private static RequestManager mRequestManager = null;
	private static DeviceManager mDeviceManager = null;
	private static MenuManager mMenuManager = null;

	/**
	 * A null context reports failure with code -1001 through the callback, which may be null, and
	 * returns before any global is set.
	 */
	public static void init(Context context, String platformId, String appId, IInitCallback callback) {
		if (null == context) {
			Log.e("MachtalkSDK", "context is null");
			if (null != callback) {
				callback.onFailed("{\"code\":\"-1001\",\"msg\":\"SDK初始化失败\"}");
			}
			return;
		}
		MachtalkSDKGlobal.PLATFORM_ID = platformId;
		MachtalkSDKGlobal.APP_ID = appId;
		MachtalkSDKGlobal.context = context;

		// 强制初始化相关目录
		String sdCardDir = Environment.getExternalStorageDirectory().getAbsolutePath();
		// The directories hang off external storage, so a root of /sdcard gives
		// /sdcard/garrevan/cloudWindow/log and /sdcard/garrevan/cloudWindow/cache.
		Constant.BASE_PATH = sdCardDir + File.separator + "garrevan";
		Constant.SOFT_PATH = Constant.BASE_PATH + File.separator + "cloudWindow";
		Constant.LOG_PATH = Constant.SOFT_PATH + File.separator + "log";
		Constant.HTTP_CACHE_PATH = Constant.SOFT_PATH + File.separator + "cache";

		ApplicationInfo info = null; 
		try {
			// If the package lookup fails, info stays null and both meta-data reads are skipped.
			// In that case Constant.isForOutside keeps whatever value it already had.
			info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);  
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}  
		if(info != null && info.metaData != null){
			MachtalkSDKGlobal.broadcastPermission = info.metaData.getString("com.machtalk.sdk.sendMsgPermission");
			Log.i("MachtalkSDk", "broadcastPermission:" + MachtalkSDKGlobal.broadcastPermission);
			// When the manifest lacks this key, isForOutside defaults to true.
			Constant.isForOutside = info.metaData.getBoolean("com.machtalk.sdk.sendMsgPermission.isForOutside", true);
			Log.i("MachtalkSDk", "broadcastPermission_isForOutside:" + Constant.isForOutside);
		}  
		// Only a process outside ":CloudService" creates managers and binds the service, so the
		// service process never builds its own service handler here.
		if (!Util.getProcessName(context, android.os.Process.myPid()).contains(":CloudService")) {
			mMessageManager = new MessageManager();
			mRequestManager = new RequestManager();
			mDeviceManager = new DeviceManager();
			mMenuManager = new MenuManager();
			// 恢复保存的服务器地址
			SharedPreferences sp = context.getSharedPreferences("machtalk_sp_file", Context.MODE_PRIVATE);
			String httpAddr = sp.getString("httpAddr", null);
			String loginAddr = sp.getString("loginAddr", null);
			// Nothing is restored unless an HTTP address was saved. A login address in host:port
			// form, such as "host:9000", splits into the host and port 9000. A non-numeric port
			// throws inside the try block and is logged, so the server reset is skipped. A login
			// address without ':' resets only the HTTP address, with a null host and port 0.
			if (httpAddr != null) {
				String[] loginAddrStr = null;
				if (loginAddr != null && loginAddr.contains(":")) {
					loginAddrStr = loginAddr.split(":");
				}
				if (loginAddrStr != null) {
					try {
						Server.resetServer(httpAddr, loginAddrStr[0], Integer.parseInt(loginAddrStr[1]));
					} catch (Exception e) {
						Log.e("MachtalkSDK", "init reset server error:" + e.getMessage());
						e.printStackTrace();
					}
				} else {
					Server.resetServer(httpAddr, null, 0);
				}
			}
			// The HTTP processor is installed before the service is bound. bindService receives
			// the init callback, so in this branch success or failure reaches the caller through
			// the service handler.
			HttpProxy.init(new OKHttpProcessor());
			ServiceHandler serviceHandler = new ServiceHandler(context.getApplicationContext());
			serviceHandler.bindService(callback);
			// Storing the handler globally is what makes checkInit return true and lets destroy
			// and resetServer reach the service.
			MachtalkSDKGlobal.serviceHandler = serviceHandler;
		} else {
			if (null != callback) {
				callback.onSuccess();
			}
		}
	}

	/**
	 * All four getters lazily create their manager when init was never run, or when destroy
	 * cleared it, logging an error each time, so none of them returns null.
	 */
	public static MessageManager getMessageManager() {
		if (null == mMessageManager) {
			Log.e("未初始化智城云sdk");
			mMessageManager = new MessageManager();
		}
		return mMessageManager;
	}

	public static RequestManager getRequestManager() {
		if (null == mRequestManager) {
			Log.e("未初始化智城云sdk");
			mRequestManager = new RequestManager();
		}
		return mRequestManager;
	}

	public static MenuManager getMenuManager() {
		if (null == mMenuManager) {
			Log.e("未初始化智城云sdk");
			mMenuManager = new MenuManager();
		}
		return mMenuManager;
	}

	public static DeviceManager getDeviceManager() {
		if (null == mDeviceManager) {
			Log.e("未初始化智城云sdk");
			mDeviceManager = new DeviceManager();
		}
		return mDeviceManager;
	}

	public static User getCurrentUser() {
		return MachtalkSDKGlobal.user;
	}

	/**
	 * The service is stopped only when both the handler and the message manager exist. The
	 * managers are then cleared, so a later getter call builds fresh ones.
	 */
	public static void destroy() {
		if (MachtalkSDKGlobal.serviceHandler != null && mMessageManager != null) {
			mMessageManager.stopService();
			MachtalkSDKGlobal.serviceHandler = null;
		}
		mMessageManager = null;
		mRequestManager = null;
		mDeviceManager = null;
		MachtalkSDKGlobal.context = null;
	}
	
	/**
	 * The running service gets the login address as "host:port", built from the two arguments.
	 * Without a bound handler, only Server is updated.
	 */
	public static void resetServer(String api, String loginServer, int port){
		Server.resetServer(api, loginServer, port);
		if (MachtalkSDKGlobal.serviceHandler != null) {
			MachtalkSDKGlobal.serviceHandler.updateService(loginServer + ":" + port);
		}
	}

	/**
	 * The name comes from the ActivityManager lookup below, so a null context or a missing process
	 * entry gives false.
	 */
	public static boolean isServerProgress(Context context) {
		if (null != context) {
			String processName = getProcessName(context);
			if (null != processName) {
				return processName.contains(":CloudService");
			}
		}
		return false;
	}

	public static boolean checkInit() {
		// init sets this handler only outside the ":CloudService" process.
		if (MachtalkSDKGlobal.serviceHandler != null) {
			return true;
		} else {
			Log.e("未初始化智城云sdk");
			return false;
		}
	}

	/**
	 * 输出log到logcat
	 * 
	 * @param enable
	 */
	public static void enableLog(boolean enable) {
		Log.enableLog(enable);
	}

	/**
	 * 输出log到logcat和文件
	 * 
	 * @param enable
	 * @param enableToFile
	 * @param logRetainDays days to retain logs.
	 */
	public static void enableLog(boolean enable, boolean enableToFile, int logRetainDays) {
		Log.enableLog(enable);
		Log.enableLogToFile(enableToFile);
		Log.setLogRetainDays(logRetainDays);
	}

	/**
	 * Set log path
	 * 
	 * @param filePath file path to store log.
	 */
	public static void setLogPath(Context context, String filePath) {
		Log.setLogPath(context, filePath);
	}

	/**
	 * Scans the running app processes for the current pid. Returns null when the service, the
	 * process list or a matching entry is missing.
	 */
	private static String getProcessName(Context cxt) {
		ActivityManager am = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
		if (am != null) {
			List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
			if (runningApps != null) {
				for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
					if (procInfo.pid == android.os.Process.myPid()) {
						return procInfo.processName;
					}
				}
			}
		}
		return null;
	}

	/**
	 * sdk初始化回调
	 */
	public interface IInitCallback {
		void onSuccess();

		void onFailed(String error);
	}

}
