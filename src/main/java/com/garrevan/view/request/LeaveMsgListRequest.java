/*
 * Requests one page of messages for the current device. The page, count and Global.curDid go into
 * the query string when the request is built. The JSON reply is forwarded to BaseHandler, and
 * failure and timeout send the same fail message.
 */
package com.garrevan.view.request;

import com.garrevan.base.core.BaseHandler;
import com.garrevan.base.define.ID;
import com.garrevan.base.define.Server;
import com.garrevan.base.request.BaseRequest;
import com.garrevan.base.util.Global;
import com.garrevan.base.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取留言列表
 */
public class LeaveMsgListRequest extends BaseRequest {

	public static final String TAG = LeaveMsgListRequest.class.getSimpleName();

	public LeaveMsgListRequest(int page, int count) {
		this.method = "GET";
		// Global.curDid is read once here, so switching device after construction does not change
		// this request's target.
		url = "/message/list?page=" + page + "&count=" + count + "&deviceId=" + Global.curDid;
	}

	@Override
	public String getUrl() {
		return Server.httpServer_V20 + url;
	}

	@Override
	protected void onSuccess(JSONObject data) throws JSONException {
		if (null != data) {
			Log.i(TAG, "json=" + data.toString());
			BaseHandler.sendMsg(ID.MSG_LEAVE_MSG_SUCCESS, data);
		}

	}

	@Override
	protected void onFail() {
		BaseHandler.sendMsg(ID.MSG_LEAVE_MSG_FAIL);
	}

	@Override
	protected void onTimeout() {
		BaseHandler.sendMsg(ID.MSG_LEAVE_MSG_FAIL);
	}

}
