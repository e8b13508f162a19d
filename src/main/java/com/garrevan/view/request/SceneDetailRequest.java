/*
 * Fetches one scene by id from the V20 server and forwards the JSON reply to BaseHandler. A null
 * reply sends nothing, and failure and timeout send the same fail message.
 */
package com.garrevan.view.request;

import com.garrevan.base.core.BaseHandler;
import com.garrevan.base.define.ID;
import com.garrevan.base.define.Server;
import com.garrevan.base.request.BaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class SceneDetailRequest extends BaseRequest {

	public SceneDetailRequest(String sceneId) {
		method = "GET";
		// The id is appended as given, so an id of "42" yields "/scene/42" under the V20 base.
		url = "/scene/" + sceneId;
	}

	@Override
	public String getUrl() {
		return Server.httpServer_V20 + url;
	}

	@Override
	protected void onSuccess(JSONObject data) throws JSONException {
		if (null != data) {
			BaseHandler.sendMsg(ID.MSG_GET_SCENE_SUCCESS, data);
		}

	}

	@Override
	protected void onFail() {
		BaseHandler.sendMsg(ID.MSG_GET_SCENE_FAIL);
	}

	@Override
	protected void onTimeout() {
		BaseHandler.sendMsg(ID.MSG_GET_SCENE_FAIL);
	}

}
