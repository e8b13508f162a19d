/*
 * Base for command messages exchanged with devices. It holds the command, a message id, the target
 * and an optional sub-device id, and serialises them to JSON. It turns a reply into onSuccess or
 * onFail callbacks, which subclasses override. isNeedResend and reset share sendCount, so each
 * reset spends one send.
 */
package com.ixritec.machtalk.manager.message;

import com.ixritec.machtalk.bean.Message;
import com.ixritec.machtalk.bean.export.Device;
import com.ixritec.machtalk.manager.DeviceManagerImpl;
import com.ixritec.machtalk.util.Log;
import com.ixritec.machtalk.util.MachtalkSDKGlobal;
import com.ixritec.machtalk.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class BusinessMessage extends Message {
    private static final String TAG = BusinessMessage.class.getSimpleName();
    protected String cmd = null;
    protected String mid = null;
    /**
     * 发给网关子设备的消息中，sid是子设备的did。
     */
    protected String sid = null;
    protected String code = "0";
    protected boolean needResend = false;
    protected String error;
    /**
     * Starting at 1, one reset brings this to 0, and isNeedResend then returns false.
     */
    protected int sendCount = 1;

    public BusinessMessage() {
        // nid() is joined as text with a random number from 0 to 99; for example "A7" and 42 give
        // "A742".
        mid = MachtalkSDKGlobal.nid() + (int) (Math.random() * 100);
    }

    public BusinessMessage(String cmd) {
        mid = MachtalkSDKGlobal.nid() + (int) (Math.random() * 100);
        this.cmd = cmd;
    }

    public String getData() {
        return getJson();
    }

    public boolean handle(JSONObject json) throws JSONException {
        boolean result = false;
        if (json == null) {
            Log.e(TAG, "返回的Json数据为空.");
        } else if (json.has("code")) {
            code = json.getString("code");
            if ("0".equals(code)) {
                onSuccess(json);
                result = true;
            } else {
                error = code;
                onFail();
            }
        } else {
            onSuccess(json);
            result = true;
        }
        return result;
    }

    protected void onSuccess(JSONObject json) throws JSONException {

    }

    protected void onFail() {
        Log.e(TAG, "error:" + error);
    }

    public String getJson() {
        return Util.getJsonString(new String[]{"to", "sid", "cmd", "mid"}, new Object[]{to, sid, cmd, mid});
    }

    public boolean isNeedResend() {
        boolean result = false;
        if (sendCount > 0 && needResend) {
            Device device = DeviceManagerImpl.instance().getDevice(to);
            // Resending also needs the target device in to to be known and online, either on the
            // LAN or through the server.
            if (device != null && (device.isLanOnline() || device.isOnline())) {
                result = true;
            }
        }
        return result;
    }

    public void reset() {
        sendCount--;
        isSend = false;
        time = System.currentTimeMillis();
    }

    public String getMid() {
        return mid;
    }

    public String getCmd() {
        return cmd;
    }

    public void setCmd(String cmd) {
        // A null command is ignored and the current one is kept.
        if (cmd != null) {
            this.cmd = cmd;
        }
    }

    @Override
    public void setFrom(String from) {
        this.from = from;
    }

    public String getSid() {
        return sid;
    }
}
