/*
 * Notice that sub-devices were deleted from a gateway. handle removes each listed id from the
 * device manager and passes it to MsgHandler with code 3003. It fails only when devs is missing.
 */
package com.ixritec.machtalk.manager.message.device;

import com.ixritec.machtalk.manager.DeviceManagerImpl;
import com.ixritec.machtalk.manager.message.BusinessMessage;
import com.ixritec.machtalk.service.MsgHandler;
import com.ixritec.machtalk.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网关子设备删除通知
 */
public class DelDevMessage extends BusinessMessage {
    protected String did = null;
    private final String TAG = DelDevMessage.class.getSimpleName();

    public DelDevMessage() {

    }

    @Override
    public boolean handle(JSONObject json) throws JSONException {
        boolean result;
        if (!json.has("devs")) {
            result = false;
            Log.e(TAG, "删除子设备通知，数据格式错误");
        } else {
            JSONArray array = json.getJSONArray("devs");
            for (int i = 0; i < array.length(); i++) {
                // Each element is cast to String, so a non-string entry throws ClassCastException;
                // ids before it are already removed and sent.
                DeviceManagerImpl.instance().remove((String) array.get(i));
                MsgHandler.sendMsg(3003, array.get(i));
            }
            result = true;
        }

        return result;
    }
}
