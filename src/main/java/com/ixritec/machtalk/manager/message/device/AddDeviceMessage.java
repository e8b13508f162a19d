/*
 * Handshake for adding a device. getAddMsg gives the opening request, and handle reads the
 * device's addOK answer for its did, type, pin and gateway flag. getReplyMsg then answers with
 * addOver naming that did. Both outgoing messages are JSON encoded to bytes in the platform
 * default charset, or null when no JSON string is produced.
 */
package com.ixritec.machtalk.manager.message.device;

import com.ixritec.machtalk.manager.message.BusinessMessage;
import com.ixritec.machtalk.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加设备时与设备交换的消息
 */
public class AddDeviceMessage extends BusinessMessage {
    private String did;
    private String type;
    private String key;
    private String pin;
    private String timeStr;
    // 是否网关设备
    private boolean isGateway = false;

    public AddDeviceMessage() {
        cmd = "addDevice";
    }

    public AddDeviceMessage(String did, String type, String key, String timestr) {
        // Calling super() here leaves cmd null; only the no-arg constructor sets it to addDevice.
        super();
        this.did = did;
        this.type = type;
        this.pin = null;
        this.key = key;
        timeStr = timestr;
    }

    @Override
    public boolean handle(JSONObject json) throws JSONException {
        boolean result = true;
        // All four keys must exist, or handle returns false. With them present it returns true
        // even when cmd is not addOK, and the fields stay unchanged in that case.
        if (json.has("cmd") && json.has("did") && json.has("type") && json.has("pin")) {
            String cmd = json.getString("cmd");
            if ("addOK".equals(cmd)) {
                did = json.getString("did");
                type = json.getString("type");
                pin = json.getString("pin");
                if (json.has("flag")) {
                    int flag = json.getInt("flag");
                    // Only flag 1 marks a gateway; any other value or a missing flag keeps it
                    // false.
                    if (flag == 1) {
                        isGateway = true;
                    }
                }
            }
        } else
            result = false;
        return result;
    }

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public String getType() {
        return type;
    }

    public String getPin() {
        return pin;
    }

    public String getKey() {
        return key;
    }

    public String getTimeStr() {
        return timeStr;
    }

    public boolean isGateway() {
        return isGateway;
    }

    public byte[] getAddMsg() {
        byte[] data = null;
        String send = Util.getJsonString(new String[]{"cmd"}, new Object[]{cmd});
        if (send != null)
            data = send.getBytes();
        return data;
    }

    public byte[] getReplyMsg() {
        byte[] data = null;
        String send = Util.getJsonString(new String[]{"cmd", "did"}, new Object[]{"addOver", did});
        if (send != null)
            data = send.getBytes();
        return data;
    }

}
