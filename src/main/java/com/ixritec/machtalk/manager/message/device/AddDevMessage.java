/*
 * Notice of sub-devices added to a gateway. handle only checks that a devs array is present and
 * walks it, logging and returning false when the key is missing.
 */
package com.ixritec.machtalk.manager.message.device;

import com.ixritec.machtalk.manager.message.BusinessMessage;
import com.ixritec.machtalk.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网关子设备添加
 */
public class AddDevMessage extends BusinessMessage {
    private final String TAG = AddDevMessage.class.getSimpleName();

    public AddDevMessage() {
    }

    @Override
    public boolean handle(JSONObject json) throws JSONException {
        boolean result;
        if (!json.has("devs")) {
            result = false;
            Log.e(TAG, "网关子设备添加消息错误");
        } else {
            JSONArray array = json.getJSONArray("devs");
            for (int i = 0; i < array.length(); i++) {
                // Each element must be a JSON object, or getJSONObject throws.
                JSONObject obj = array.getJSONObject(i);
                obj.optString("sid");
                obj.optString("model");
                obj.optString("name");
            }
            result = true;
        }

        return result;
    }
}
