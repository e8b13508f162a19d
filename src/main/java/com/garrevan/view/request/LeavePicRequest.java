/*
 * Takes a full URL from the caller rather than a path on a configured server and fetches it with a
 * GET. The returned file name is forwarded to BaseHandler, while failure and timeout forward the
 * inherited error value instead.
 */
package com.garrevan.view.request;

import com.garrevan.base.core.BaseHandler;
import com.garrevan.base.define.ID;
import com.garrevan.base.request.BaseRequest;
import com.garrevan.base.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/** 获取留言图片名称的Request. */
public class LeavePicRequest extends BaseRequest {

	public static final String TAG = LeavePicRequest.class.getSimpleName();

	public LeavePicRequest(String url) {
		this.method = "GET";
		this.url = url;
	}

	@Override
	public String getUrl() {
		return url;
	}

	@Override
	protected void onSuccess(JSONObject data) throws JSONException {
		// A reply without fileName is only logged, so neither a success nor a fail message reaches
		// listeners.
		if (!data.has("fileName")) {
			Log.e(TAG, "请求启动页未返回文件名称");
		} else {
			String imgName = data.getString("fileName");
			BaseHandler.sendMsg(ID.MSG_LEAVE_PIC_SUCCESS, imgName);
		}
	}

	@Override
	protected void onFail() {
		BaseHandler.sendMsg(ID.MSG_LEAVE_PIC_FAIL, error);
	}

	@Override
	protected void onTimeout() {
		BaseHandler.sendMsg(ID.MSG_LEAVE_PIC_FAIL, error);
	}

}
