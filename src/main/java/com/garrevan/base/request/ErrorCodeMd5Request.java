/*
 * Checks whether the local error-code file is current for one app id. onSuccess compares the
 * server's md5 with a 32-character MD5 of the stored file's content. A match just reloads the
 * table via Errors. A mismatch sends an ErrorCodeFileRequest for the same aId, whose own success
 * reloads it. Failures and timeouts are only logged.
 */
package com.garrevan.base.request;

import com.garrevan.base.tools.Errors;
import com.garrevan.base.util.FileUtil;
import com.garrevan.base.util.HttpHelper;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>获取普通错误码文件MD5值
 *
 */
public class ErrorCodeMd5Request extends BaseRequest {
	public static final String TAG = ErrorCodeMd5Request.class.getSimpleName();

	/**
	 * Kept so the follow-up file download targets the same app.
	 */
	private String aId;//appId
	
	public ErrorCodeMd5Request(String aId) {
		this.method = "GET";
		this.url = "/error/" + aId + "/md5";
		this.needLogin = false;
		this.aId = aId;
		isLocale = true;
	}

	@Override
	protected void onSuccess(JSONObject json) throws JSONException {
		if(!json.has("md5")){
			Log.e(TAG, "请求错误码md5返回结果异常.");
			return;
		}
		//和本地通用错误码进行md5对比
		String serMd5 = json.getString("md5");
		String locMd5 = Util.md5(
				FileUtil.readSdcardFileContent("", Errors.ERROR_FILE_NAME),
				32);
		// equals is case-sensitive, so the server's digest must use the same letter case that
		// Util.md5 produces.
		if(serMd5.equals(locMd5)) {
			Log.i(TAG, "本地错误码文件已经是最新版本.");
			Errors.instance().readErrors();//重新读取本地文件
		}else {
			Log.i(TAG, "错误码文件有更新，需要下载.");
			HttpHelper.send(new ErrorCodeFileRequest(aId));
		}
	}

	@Override
	protected void onFail() {
		Log.e(TAG, "错误码文件Md5请求失败 - " + error);
	}

	@Override
	protected void onTimeout() {
		Log.e(TAG, "错误码文件Md5请求失败 - " + error);
	}

}
