/*
 * Sends a PUT that sets the read state of one message, with the flag as the "read" value of the
 * JSON body. Success only logs the reply and sends no message. Failure and timeout send a
 * read-fail message, so listeners hear about this request only when it fails.
 */
package com.garrevan.view.request;

import com.garrevan.base.core.BaseHandler;
import com.garrevan.base.define.ID;
import com.garrevan.base.define.Server;
import com.garrevan.base.request.BaseRequest;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置留言已读状态
 */
public class LeaveMsgReadRequest extends BaseRequest {

	public static final String TAG = LeaveMsgReadRequest.class.getSimpleName();

	private String flag;

	public LeaveMsgReadRequest(String messageId, String flag) {
		this.method = "PUT";
		this.flag = flag;
		url = "/message/read/" + messageId;
	}

	@Override
	public String getUrl() {
		return Server.httpServer_V20 + url;
	}

	@Override
	public String getContent() {
		// The flag is sent as the string it was given; its value is not checked here.
		return Util.getJsonString(new String[] { "read" }, new Object[] { flag });
	}

	@Override
	protected void onSuccess(JSONObject data) throws JSONException {
		if (null != data) {
			Log.i(TAG, "json=" + data.toString());
		}

	}

	@Override
	protected void onFail() {
		BaseHandler.sendMsg(ID.MSG_LEAVE_READ_FAIL);
	}

	@Override
	protected void onTimeout() {
		BaseHandler.sendMsg(ID.MSG_LEAVE_READ_FAIL);
	}

}
