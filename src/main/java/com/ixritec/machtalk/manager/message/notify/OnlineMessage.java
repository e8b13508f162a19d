/*
 * Same parsing as the offline notification: from takes "did", then "sid" when from is non-empty
 * and sid exists, and handle succeeds only with a non-empty from.
 */
package com.ixritec.machtalk.manager.message.notify;

import android.text.TextUtils;

import com.ixritec.machtalk.manager.message.BusinessMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class OnlineMessage extends BusinessMessage {

	@Override
	public boolean handle(JSONObject message) throws JSONException {
		if (message.has("did"))
			from = message.getString("did");
		if (!TextUtils.isEmpty(from) && message.has("sid"))
			from = message.getString("sid");
		return !TextUtils.isEmpty(from);
	}

}
