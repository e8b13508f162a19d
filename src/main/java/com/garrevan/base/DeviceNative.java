/*
 * Bridges a device page's JavaScript to native code for the one device id given at construction.
 * Most methods look the device up in DeviceManager, answer a virtual device with the default
 * toast, and otherwise post an ID message through BaseHandler for other code to handle. httpReq
 * runs a blocking HTTP call with retries and returns JSON text. opt either sends commands through
 * MachtalkSDK or updates a virtual device locally, and the menu methods send MenuMessage commands.
 * Methods marked @JavascriptInterface run on a WebView background thread, so UI work goes through
 * runOnUiThread.
 */
package com.garrevan.base;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.garrevan.base.core.BaseHandler;
import com.garrevan.base.data.DBUtil;
import com.garrevan.base.define.ID;
import com.garrevan.base.define.Server;
import com.garrevan.base.domain.Device;
import com.garrevan.base.manager.CacheManager;
import com.garrevan.base.request.HttpBlockRequest;
import com.garrevan.base.util.Global;
import com.garrevan.base.util.HttpHelper;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.Util;
import com.garrevan.view.service.ViewManager;
import com.garrevan.view.util.ViewGlobal;
import com.garrevan.garrevan.service.DeviceManager;
import com.garrevan.garrevan.util.UserManager;
import com.garrevan.garrevan.view.BaseActivity;
import com.garrevan.garrevan.view.WebViewActivity;
import com.ixritec.machtalk.MachtalkSDK;
import com.ixritec.machtalk.socket.message.MenuMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceNative {
	private final static String TAG = DeviceNative.class.getSimpleName();
	
    /**
     * Used to run toasts on the UI thread and to start WebViewActivity.
     */
    private Activity activity;
	private String deviceId;

    public DeviceNative(String did, Activity act) {
        deviceId = did;
        activity = act;
    }

	@JavascriptInterface
	public void showMsg() {
		Device dev = DeviceManager.instance().getDevice(deviceId);
		if (dev == null) {
			Log.e(TAG, "未找到设备");
			return;
		}
		if (dev.isVirtual()) {
			// An empty string makes showToast fall back to the default virtual-device message.
			showToast("");
		} else {
			BaseHandler.sendMsg(ID.DEVICE_TO_MESSAGE, deviceId);
		}
	}

	@JavascriptInterface
	public String query() {
		Device dev = DeviceManager.instance().getDevice(deviceId);
		if (dev == null) {
			dev = DeviceManager.instance().getVirtualDevice(deviceId);
		}
		if (dev != null && dev.getStatus() != null) {
			return dev.getStatus().toString();
		}
		return "";
	}

	@JavascriptInterface
	public String httpReq(String url, String method, String params, boolean needLogin) {
		Device dev = DeviceManager.instance().getDevice(deviceId);
		if (dev == null) {
			Log.e(TAG, "未找到设备");
			return null;
		}
		if (dev.isVirtual()) {
			showToast("");
			return null;
		}
		String path = url;
		boolean ownServer = true;
		if (!path.startsWith("http://") && !path.startsWith("https://")) {
			path = Server.httpServer_open_api_v1 + url;
		} else {
			ownServer = isOwnServer(path);
		}
		HttpBlockRequest httpRequest = new HttpBlockRequest(path, method, params);
		httpRequest.setNeedLogin(needLogin && ownServer);
		return request(1, httpRequest);
	}

	private static boolean isOwnServer(String path) {
		String base = Server.httpServer;
		if (TextUtils.isEmpty(base)) {
			return false;
		}
		String prefix = base.endsWith("/") ? base : base + "/";
		return path.equals(base) || path.startsWith(prefix);
	}

	/**
	 * Recursive retry on timeout only, reusing the same request object. Starting at count 1, the
	 * request is sent at counts 1, 2 and 3; after the third timeout count reaches 4 and a
	 * {"code":-1} JSON with the unreachable-server text is returned. Other errors return at once
	 * with the request's error text.
	 */
	private String request(int count, HttpBlockRequest httpRequest) {
		HttpHelper.sendRequest(httpRequest);
		String result = "";
		if (!httpRequest.isSuccess()) {
			if (httpRequest.isTimeout()) {
				Log.e(TAG, "Request data error, try again:" + count);
				count++;
				if (count <= 3) {
					result = request(count, httpRequest);
				} else {
					String msg = Util.getString(com.garrevan.baseapp.R.string.tip_server_unconnect);
					Log.i(TAG, "Request data fail:" + msg);
					result = "{\"code\":-1,\"msg\":\"" + msg + "\"}";
				}
			} else {
				String msg = httpRequest.getError();
				Log.i(TAG, "Request data fail:" + msg);
				result = "{\"code\":-1,\"msg\":\"" + msg + "\"}";
			}
		} else {
			result = httpRequest.getData().toString();
		}
		return result;
	}

	@JavascriptInterface
	public void close() {
		BaseHandler.sendMsg(ID.CLOSE_DEVICE_WEBVIEW);
	}
	
	@JavascriptInterface
	public String getDeviceName() {
		Device dev = DeviceManager.instance().getDevice(deviceId);
		if (dev == null) {
			dev = DeviceManager.instance().getVirtualDevice(deviceId);
		}
		return dev != null ? dev.getName() : "";
	}
	
	@JavascriptInterface
	public String getDeviceId() {
		return deviceId;
	}

	@JavascriptInterface
	public void opt(final String dvid, final String value) {
		Device dev = DeviceManager.instance().getDevice(deviceId);
		if (dev == null) {
			Log.e(TAG, "没有找到设备");
			return;
		}
		if (!dev.isVirtual()) {
			MachtalkSDK.getMessageManager().operateDevice(deviceId, dvid, value);
		} else {
			String[] svalues = value.split(",");
			String[] dvids = dvid.split(",");
			if (svalues.length != dvids.length) {
				Log.e(TAG, "操作参数有误");
				return;
			}
			JSONObject aject = new JSONObject();
			for (int i = 0; i < svalues.length; i++) {
				try {
					aject.put(dvids[i], svalues[i]);
					dev.updateStatus(dvids[i], svalues[i]);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			String sending = "{\"as\":" + aject.toString() + ",\"from\":" + "\"" + dev.getId() + "\"}";
			BaseHandler.sendMsg(ID.DEVICE_STATUS_CHANGE, sending);
			JSONObject jsonSending = null;
			try {
				jsonSending = new JSONObject(sending);
				ViewManager.updateView(dev, jsonSending);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	@JavascriptInterface
	public void shareFriend() {
		Device dev = DeviceManager.instance().getDevice(deviceId);
		if (dev == null) {
			Log.e(TAG, "未找到设备");
			return;
		}
		if (dev.isVirtual()) {
			showToast("");
		} else {
			BaseHandler.sendMsg(ID.SOCIAL_TO_SHARE, deviceId);
		}
	}
	
	@JavascriptInterface
	public void shareFriend(final String json) {
		Device dev = DeviceManager.instance().getDevice(deviceId);
		if (dev == null) {
			Log.e(TAG, "未找到设备");
			return;
		}
		if (dev.isVirtual()) {
			showToast("");
		} else {
			BaseHandler.sendMsg(ID.SOCIAL_TO_SHARE, Util.getJsonString(new String[]{"deviceId", "data"}, new Object[]{deviceId, json}));
		}
	}
	
	@JavascriptInterface
	public void shareDevice() {
		Device dev = DeviceManager.instance().getDevice(deviceId);
		if (dev == null) {
			Log.e(TAG, "未找到设备");
			return;
		}
		if (dev.isVirtual()) {
			showToast("");
		} else {
			BaseHandler.sendMsg(ID.DEVICE_TO_SHARE, deviceId);
		}
	}
	
	@JavascriptInterface
	public void editName() {
		Device dev = DeviceManager.instance().getDevice(deviceId);
		if (dev == null) {
			Log.e(TAG, "未找到设备");
			return;
		}
		if (dev.isVirtual()) {
			showToast("");
		} else {
			BaseHandler.sendMsg(ID.DEVICE_EDIT_NAME);
		}
	}

	@JavascriptInterface
	public void updateWifi() {
		Device dev = DeviceManager.instance().getDevice(deviceId);
		if (dev == null) {
			Log.e(TAG, "未找到设备");
			return;
		}
		if (dev.isVirtual()) {
			showToast("");
		} else {
			BaseHandler.sendMsg(ID.DEVICE_CHANGE_WIFI);
		}
	}
	
	@JavascriptInterface
	public void deviceUsers() {
		Device dev = DeviceManager.instance().getDevice(deviceId);
		if (dev == null) {
			Log.e(TAG, "未找到设备");
			return;
		}
		if (dev.isVirtual()) {
			showToast("");
		} else {
			BaseHandler.sendMsg(ID.DEVICE_USERS);
		}
	}
	
	@JavascriptInterface
	public void deleteDevice() {
		Device dev = DeviceManager.instance().getDevice(deviceId);
		if (dev == null) {
			Log.e(TAG, "未找到设备");
			return;
		}
		if (dev.isVirtual()) {
			showToast("");
		} else {
			BaseHandler.sendMsg(ID.DEVICE_DELETE);
		}
	}

	@JavascriptInterface
	public void upgrade() {
		Device dev = DeviceManager.instance().getDevice(deviceId);
		if (dev == null) {
			Log.e(TAG, "未找到设备");
			return;
		}
		if (dev.isVirtual()) {
			showToast("");
		} else {
			BaseHandler.sendMsg(ID.DEVICE_UPGRADE);
		}
	}
	
	@JavascriptInterface
	public void about(String help, String question, String showReset, String showUpgrade) {
		Device dev = DeviceManager.instance().getDevice(deviceId);
		if (dev == null) {
			Log.e(TAG, "未找到设备");
			return;
		}
		if (dev.isVirtual()) {
			showToast("");
		} else {
			JSONObject msgObject = null;
			try {
				msgObject = new JSONObject();
				if (help != null) {
					msgObject.put("helpUrl", help);
				}
				if (question != null) {
					msgObject.put("questionUrl", question);
				}
				if (showReset != null) {
					msgObject.put("showReset", showReset);
				}
				if (showUpgrade != null) {
					msgObject.put("showUpgrade", showUpgrade);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			BaseHandler.sendMsg(ID.DEVICE_TO_ABOUT, msgObject);
		}
	}
	
	@JavascriptInterface
	public void menuStart() {
		// Each menu method sends a MenuMessage with a fixed command string; only menuNextStep adds
		// step data.
		MenuMessage msg = new MenuMessage(deviceId);
		msg.setCmd("actsStart");
		MachtalkSDK.getMessageManager().sendMsg(msg);
	}

	@JavascriptInterface
	public void menuNextStep(String data) {
		MenuMessage msg = new MenuMessage(deviceId);
		msg.setCmd("actsStep");
		msg.setStep(data);
		MachtalkSDK.getMessageManager().sendMsg(msg);
	}

	@JavascriptInterface
	public void menuPause() {
		MenuMessage msg = new MenuMessage(deviceId);
		msg.setCmd("actsPause");
		MachtalkSDK.getMessageManager().sendMsg(msg);
	}

	@JavascriptInterface
	public void menuStop() {
		MenuMessage msg = new MenuMessage(deviceId);
		msg.setCmd("actsStop");
		MachtalkSDK.getMessageManager().sendMsg(msg);
	}
	
	@JavascriptInterface
	public void openURL(String url, boolean needTitle) {
		Intent intent = new Intent(activity, WebViewActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("deviceId", deviceId);
		intent.putExtra("needTitle", needTitle);
		activity.startActivity(intent);
	}

	@JavascriptInterface
	public void closeURL() {
		// Acts only when Global.context is a WebViewActivity, and exits it on the UI thread.
		if (Global.context instanceof WebViewActivity) {
			((BaseActivity)Global.context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					((BaseActivity)Global.context).exit();
				}
			});
		}
	}
	
	@JavascriptInterface
	public void guess(String key, String product, String value) {
		// Note the argument order: product is passed before key.
		ViewGlobal.viewAction.sendGuess(deviceId, product, key, value);
	}

    /**
     * 获取未读消息数
     */
    @JavascriptInterface
	public int getUnreadMsgNum() {
		// Counts unread messages of type "typeDevice" for this device and the current user's uid.
		return DBUtil.instance().getUnReadMsgCount(deviceId, "typeDevice", Global.user.getUid());
	}

	/**
	 * 获取缓存的天气数据
	 */
	@JavascriptInterface
	public String getWeather() {
		// Returns null when no weather is cached, since null is the default.
		return CacheManager.getString("weather", null);
	}
	
	@JavascriptInterface
	public void showToast(final String toast) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Null or empty text shows the default message for operations a virtual device
				// does not support.
				if (TextUtils.isEmpty(toast)) {
					Util.showToast(com.garrevan.baseapp.R.string.virtual_device_no_opera);
				} else {
					Util.showToast(toast);
				}
			}
		});
	}
	
	@JavascriptInterface
	public void call(String number) {
        // ACTION_DIAL only opens the dialer with the number filled in; it does not place the call.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        Uri uri = Uri.parse("tel:" + number);
        intent.setData(uri);
        Global.context.startActivity(intent);
	}
	
	@JavascriptInterface
	public String getUser() {
		// Returns null when no login is saved. name falls back to the login name when the nickname
		// is empty. "telephone" holds the phone number for a zh_CN locale and the email otherwise.
		boolean isLogined = UserManager.isSaveLogin();
		try {
			if (isLogined) {
				JSONObject object = new JSONObject();
				object.put("name", TextUtils.isEmpty(UserManager.user.getNickname()) ? UserManager.user.getLoginName() : UserManager.user.getNickname());
				if (Global.locale().toString().contains("zh_CN")) {
					object.put("telephone", UserManager.user.getTelephone());
				} else {
					object.put("telephone", UserManager.user.getEmail());
				}
				object.put("uid", UserManager.user.getUid());
				return object.toString();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

}
