/*
 * Fetches a reply naming a file from an absolute URL without login and reports the outcome to the
 * caller's Handler. onSuccess sends DWONLOAD_SUCCESS with the reply's fileName string. A missing
 * fileName, a server error code or a timeout each send DWONLOAD_FAIL, and the last two carry the
 * error text as obj.
 */
package com.garrevan.base.request;

import android.os.Handler;
import android.os.Message;

import com.garrevan.base.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>通用云端文件请求，结果通过Handler返回
 * */
public class CommonFileRequest extends BaseRequest {
	public static final String TAG = CommonFileRequest.class.getSimpleName();

	public static final int DWONLOAD_FAIL = 0;// 文件下载失败
	public static final int DWONLOAD_SUCCESS = 1;// 文件下载成功
	
	private Handler handler;

	public CommonFileRequest(String url, Handler handler) {
		this.method = "GET";
		this.needLogin = false;
		this.url = url;
		this.handler = handler;
	}

	@Override
	public String getUrl() {
		// The URL is used as given, without the server prefix the base class adds.
		return url;
	}

	@Override
	protected void onSuccess(JSONObject json) throws JSONException {
		if(!json.has("fileName")){
			Log.e(TAG, "请求错误码文件返回结果异常.");
			// An empty message: obj stays null, unlike the failure paths below, which carry error.
			handler.sendEmptyMessage(DWONLOAD_FAIL);
			return;
		}
		Message msg = Message.obtain();
		msg.what = DWONLOAD_SUCCESS;
		msg.obj = json.getString("fileName");
		handler.sendMessage(msg);
	}

	@Override
	protected void onFail() {
		Log.e(TAG, "文件下载失败 - " + error);
		Message msg = Message.obtain();
		msg.what = DWONLOAD_FAIL;
		msg.obj = error;
		handler.sendMessage(msg);
	}

	@Override
	protected void onTimeout() {
		Log.e(TAG, "文件下载失败 - " + error);
		Message msg = Message.obtain();
		msg.what = DWONLOAD_FAIL;
		msg.obj = error;
		handler.sendMessage(msg);
	}

}
