/*
 * Holds one HTTP request's settings and turns the server's JSON reply into callbacks for
 * subclasses. The getters expose method, URL, body and flags, while handle, fail and timeout drive
 * the outcome. handle treats a reply whose code is "0", or that has no code at all, as success.
 * Any other code is looked up in the Errors table and stored in error before onFail runs.
 * Subclasses override onSuccess, onFail and onTimeout to deliver results.
 */
package com.garrevan.base.request;

import android.text.TextUtils;

import com.garrevan.base.R;
import com.garrevan.base.core.BaseHandler;
import com.garrevan.base.define.ID;
import com.garrevan.base.define.Server;
import com.garrevan.base.tools.Errors;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseRequest {
	protected static final String TAG = BaseRequest.class.getSimpleName();
	public static final String TIMEOUT = "timeout";

	protected String method = "GET";
	protected String url = null;
	protected boolean needResend = false;
	protected int sendCount = 1;
	protected boolean needLogin = true;
	protected boolean skipIfCached = false;// 需要下载的文件是否存在本地
	protected String path;// 下载文件存放的下路径
	
	public static final int SAVE_IN_SDCARD = 0;// 保存到SDCard
	public static final int SAVE_IN_FLASH = 1;// 保存到Flash
	protected int save = SAVE_IN_SDCARD;	
	
	protected String fileName;// 要保存的文件名
	protected String code;// 服务器返回的错误码
	protected String error;// 根据服务器返回错误码显示的错误描述
	protected int callCode;// 触发命令
	protected int serial = 0;

	protected boolean isLocale = false;

	public String getMethod(){
		return method;
	}

	public void setNeedLogin(boolean needLogin) {
		this.needLogin = needLogin;
	}
	
	public boolean isNeedLogin() {
		return needLogin;
	}
	
	public boolean isSkipIfCached() {
		return skipIfCached;
	}

	public String getUrl(){
		// The relative url goes after the httpServer_V20 base and "/app"; e.g. url
		// "/version/7/android" becomes that base plus "/app/version/7/android". Subclasses with
		// absolute addresses override this.
		return Server.httpServer_V20 + "/app" + url;
	}
	
	public String getContent() {
		// No body by default; only subclasses that post data return one.
		return null;
	}
	
	/** 请求处理 */
	public boolean handle(String result)  throws JSONException{
		boolean ret = false;
		// An empty or null reply returns false without calling onSuccess or onFail.
		if (TextUtils.isEmpty(result)) {
			Log.e(TAG, "HTTP请求返回的数据为空.");
		} else {//校验结果
			// Text that is not JSON makes this throw JSONException, which propagates to the
			// caller.
			JSONObject json = new JSONObject(result);
			if(json.has("code")) {
				code = json.getString("code");
				if("0".equals(code)) {
					onSuccess(json);
					ret = true;
				}else {//根据错误码文件取错误描述
					// error is filled before onFail runs, so overrides can read the description.
					error = Errors.instance().getError(code);
					onFail(json);
				}
			}else {
				onSuccess(json);
				ret = true;
			}	
		}
		return ret;
	}
	
	/** 请求成功后的处理 */
	protected void onSuccess(JSONObject json)  throws JSONException{}
	
	/**
	 * Stores the given message, then calls the no-argument onFail, bypassing onFail(JSONObject).
	 */
	public void fail(String error) {
		this.error = error;
		onFail();
	}
	
	/** 请求失败后的处理 */
	protected void onFail() {}
	
	/** 请求失败后的处理 */
	protected void onFail(JSONObject json) {
		// Forwarding means subclasses that override only onFail() also hear of server error codes.
		onFail();
	}

	/** 下载进度 */
	public void onProgress(int progress){}

	public void timeout() {
		// error is set to the tip_server_unconnect string before onTimeout runs, so subclasses can
		// report it.
		error = Util.getString(R.string.tip_server_unconnect);
		onTimeout();
	}
	
	protected void onTimeout() {}

	protected void timeout(int errorRes) {
		BaseHandler.sendMsg(ID.DEVICE_EDIT_FAILED, Util.getString(R.string.cancel));
	}

	public boolean isLocale() {
		return isLocale;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public int getSave() {
		return save;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	
	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public int getCallCode() {
		return callCode;
	}

	public int getSerial() {
		return serial;
	}

	public void setSerial(int serial) {
		this.serial = serial;
	}
	
}
