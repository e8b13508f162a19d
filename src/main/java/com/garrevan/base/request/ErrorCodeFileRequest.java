/*
 * Requests the error-code file for one app id without login. When the reply carries fileName it
 * reloads the local error table through Errors; a failure or timeout is only logged.
 */
package com.garrevan.base.request;

import com.garrevan.base.tools.Errors;
import com.garrevan.base.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**普通错误码文件下载*/
public class ErrorCodeFileRequest extends BaseRequest {
	public static final String TAG = ErrorCodeFileRequest.class.getSimpleName();

	public ErrorCodeFileRequest(String aId) {
		this.method = "GET";
		// e.g. aId "7" gives url "/error/7/file", which getUrl prefixes with the server and
		// "/app".
		this.url = "/error/" + aId + "/file";
		this.needLogin = false;
		isLocale = true;
	}

	@Override
	protected void onSuccess(JSONObject json) throws JSONException {
		if(!json.has("fileName")){
			Log.e(TAG, "请求错误码文件返回结果异常.");
			return;
		}
		Log.i(TAG,"错误码文件下载成功.");
		Errors.instance().readErrors();//重新读取本地文件
	}

	@Override
	protected void onFail() {
		Log.e(TAG, "错误码文件下载失败 - " + error);
	}

	@Override
	protected void onTimeout() {
		Log.e(TAG, "错误码文件下载失败 - " + error);
	}

}
