/*
 * Handles LAN device discovery. getData builds a local frame stamped with the current time, and
 * getBytes builds a JSON request. The two handle methods parse binary and JSON replies. A reply
 * naming a device whose PIN is in ConnectionManager.lanPinMap, and that has no connection yet,
 * triggers a connect to the address given by setIp on the local login port, so setIp must be
 * called first.
 */
package com.ixritec.machtalk.socket.message.channel;

import com.ixritec.machtalk.bean.Connection;
import com.ixritec.machtalk.socket.ConnectionManager;
import com.ixritec.machtalk.socket.message.ChannelMessage;
import com.ixritec.machtalk.util.Constant;
import com.ixritec.machtalk.util.Log;
import com.ixritec.machtalk.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class BroadcastMessage extends ChannelMessage {
    private static final String TAG = BroadcastMessage.class.getSimpleName();
    private String ip;
    private String timeStr;

    @Override
    public byte[] getData(Connection conn) {
        // Seven option bytes: a heartbeat byte (0 here), the current Unix time in seconds as four
        // big-endian bytes, then two zero bytes. For example, a time of 0x12345678 gives 0x12,
        // 0x34, 0x56, 0x78 in opt[1..4].
        byte[] opt = new byte[7];
        int heartbeatTime = 0;
        opt[0] = (byte) (heartbeatTime);

        int time = (int) (System.currentTimeMillis() / 1000);
        timeStr = String.valueOf(time);
        opt[1] = (byte) ((time >> 24) & 0xff);
        opt[2] = (byte) ((time >> 16) & 0xff);
        opt[3] = (byte) ((time >> 8) & 0xff);
        opt[4] = (byte) (time & 0xff);
        opt[5] = 0;
        opt[6] = 0;
        return Util.makeDataForLocal((byte) 6, opt);
    }

    @Override
    public void timeout() {
    }

    @Override
    public boolean handle(byte[] opt, byte[] data) {
        boolean success = false;
        do {
            if (opt == null) {
                Log.e(TAG, "广播数据返回异常");
                break;
            }
            if (opt.length < 10) {
                Log.e(TAG, "广播包数据返回异常");
                break;
            }
            int index = 0;
            // opt[0] is the device id length and the id bytes follow it. A zero length is only
            // logged, yet the reply still counts as handled.
            int length = opt[index++] & 0xff;
            if (length == 0) {
                Log.i(TAG, "设备尚未授权，需要进行授权.");
            } else {
                String did = new String(opt, index, length);
                // Requiring no existing connection keeps repeated broadcasts from the same device
                // from opening duplicate connections.
                if (ConnectionManager.instance().getConnectionById(did) == null && ConnectionManager.lanPinMap.containsKey(did)) {
                    Log.i("发现局域网2.0设备，尝试建立局域网连接，id=" + did);
                    ConnectionManager.instance().connect(did, this.ip, Constant.LOGIN_LOCAL_PORT, false);
                }
            }
            success = true;
        } while (false);
        return success;
    }

    /**
     * Returns true only for a lanDevInfo reply that leads to a connect attempt. A missing cmd or
     * did, any other cmd, an unknown PIN or an existing connection all give false.
     */
    public boolean handle(JSONObject json) throws JSONException {
        boolean success = true;
        do {
            if (!json.has("cmd") || !json.has("did")) {
                success = false;
                break;
            }
            String cmd = json.getString("cmd");
            String did = json.getString("did");

            if ("lanDevInfo".equals(cmd)) {
                if (ConnectionManager.lanPinMap.containsKey(did)
                        && ConnectionManager.instance().getConnectionById(did) == null) {
                    Log.i("发现局域网1.0设备，尝试建立局域网连接，id=" + did);
                    ConnectionManager.instance().connect(did, this.ip, Constant.LOGIN_LOCAL_PORT, true);
                    break;
                } else {
                    success = false;
                    break;
                }
            } else {
                success = false;
            }
        } while (false);
        return success;
    }

    /**
     * Returns null when the JSON helper yields no string.
     */
    public byte[] getBytes() {
        byte[] data = null;
        String content = Util.getJsonString(new String[]{"cmd"},
                new Object[]{"getLanDev"});
        if (null != content) {
            data = content.getBytes();
        }
        return data;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }
}
