/*
 * Records a request's outcome in fields instead of acting on it, for the caller to read afterwards
 * through isSuccess, isTimeout and getData. The JSON of both successful and error-coded replies is
 * kept in data, while a timeout leaves data unchanged. The body is the params string, null for the
 * two-argument constructor.
 */
package com.garrevan.base.request;

import com.garrevan.base.define.Server;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpBlockRequest extends BaseRequest {
	public static final String TAG = HttpBlockRequest.class.getSimpleName();

	private boolean success;
	private JSONObject data;
	private boolean timeout;
	private String params;

	public HttpBlockRequest(String url, String method, String params) {
		this.method = method;
		this.url = url;
		this.params = params;
	}
	
	public HttpBlockRequest(String url, String method) {
		this.method = method;
		this.url = url;
	}

	/**
	 * Unlike the base class, relative paths get only the server prefix, without "/app".
	 */
	@Override
	public String getUrl() {
		// 完整地址直接使用，否则拼接服务器地址
		if ((url.contains("http://") || url.contains("https://")))
			return url;
		else
			return Server.httpServer_V20 + url;
	}
	
	/**POST上送参数*/
	@Override
	public String getContent() {
		return params;
	}

	@Override
	protected void onSuccess(JSONObject json) throws JSONException {
		success = true;
		data = json;
	}

	@Override
	protected void onFail(JSONObject json) {
		success = false;
		data = json;
	}

	@Override
	protected void onTimeout() {
		success = false;
		timeout = true;
	}

	public boolean isSuccess() {
		return success;
	}

	public JSONObject getData() {
		return data;
	}

	public boolean isTimeout() {
		return timeout;
	}
}
