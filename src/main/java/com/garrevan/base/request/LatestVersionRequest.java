/*
 * Fetches the newest Android version record for one app id without login. A reply with a version
 * field is copied into a new AppVersion, stored in Global.appVersion, and then ID.CHECK_VERSION_OK
 * is posted. A server error or timeout posts ID.CHECK_VERSION_FAIL with the error text.
 */
package com.garrevan.base.request;

import com.garrevan.base.core.BaseHandler;
import com.garrevan.base.define.ID;
import com.garrevan.base.domain.AppVersion;
import com.garrevan.base.util.Global;
import com.garrevan.base.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求最新版本号
 * @see AppVersion
 * */
public class LatestVersionRequest extends BaseRequest {
	public static final String TAG = LatestVersionRequest.class.getSimpleName();

	public LatestVersionRequest(String aId) {
		this.method = "GET";
		this.url = "/version/" + aId + "/android";
		this.needLogin = false;
		isLocale = true;
	}

	@Override
	protected void onSuccess(JSONObject json) throws JSONException {
		// A reply lacking version posts neither OK nor FAIL, so listeners get no message.
		if(!json.has("version")){
			Log.e(TAG, "查询版本信息结果未返回最新版本号.");
			return;
		}

		AppVersion appVersion = new AppVersion();
		// The opt getters give "" or 0 for absent fields, so only version is required.
		appVersion.setVersion(json.optString("version"));
		appVersion.setVersionCode(json.optInt("versionCode"));
		appVersion.setNote(json.optString("note"));
		appVersion.setUrl(json.optString("url"));
		appVersion.setMd5(json.optString("md5"));
		appVersion.setForce(json.optInt("force"));
		Global.appVersion = appVersion;
		BaseHandler.sendMsg(ID.CHECK_VERSION_OK);
	}

	@Override
	protected void onFail() {
		BaseHandler.sendMsg(ID.CHECK_VERSION_FAIL, error);
	}

	@Override
	protected void onTimeout() {
		BaseHandler.sendMsg(ID.CHECK_VERSION_FAIL, error);
	}

}
