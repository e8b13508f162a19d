/*
 * Posts a device id to the food list endpoint on the V20 server and forwards the whole JSON reply
 * to BaseHandler as a success message. Failure and timeout both send the same fail message with no
 * payload.
 */
package com.garrevan.view.request;

import com.garrevan.base.core.BaseHandler;
import com.garrevan.base.define.ID;
import com.garrevan.base.define.Server;
import com.garrevan.base.request.BaseRequest;
import com.garrevan.base.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class FoodListRequest extends BaseRequest {

	public static final String TAG = FoodListRequest.class.getSimpleName();

	private String did;

	public FoodListRequest(String did) {
		this.method = "POST";
		this.url = "/food/list";
		this.did = did;
	}

	@Override
	public String getUrl() {
		return Server.httpServer_V20 + url;
	}

	@Override
	public String getContent() {
		return Util.getJsonString(new String[] { "did" }, new Object[] { did });
	}

	@Override
	protected void onSuccess(JSONObject data) throws JSONException {
		// A null reply sends nothing, so listeners then get neither a success nor a fail message.
		if (null != data) {
			BaseHandler.sendMsg(ID.MSG_FOODLIST_SUCCESS, data);
		}

	}

	@Override
	protected void onFail() {
		BaseHandler.sendMsg(ID.MSG_FOODLIST_FAIL);
	}

	@Override
	protected void onTimeout() {
		BaseHandler.sendMsg(ID.MSG_FOODLIST_FAIL);
	}

}
