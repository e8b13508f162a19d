/*
 * Authenticates directly with a LAN device whose id is held in to, using the PIN stored for it in
 * ConnectionManager.lanPinMap. Success is reported as a LocalLoginResult, and a timeout does
 * nothing.
 */
package com.ixritec.machtalk.socket.message.channel;

import com.ixritec.machtalk.bean.Connection;
import com.ixritec.machtalk.socket.ConnectionManager;
import com.ixritec.machtalk.socket.message.ChannelMessage;
import com.ixritec.machtalk.socket.result.LocalLoginResult;
import com.ixritec.machtalk.util.Log;
import com.ixritec.machtalk.util.Util;

public class LocalLoginMessage extends ChannelMessage {
    private static final String TAG = LocalLoginMessage.class.getSimpleName();
    private static final int heartbeat = 10;

    public LocalLoginMessage(String deviceId) {
        this.to = deviceId;
        this.time = System.currentTimeMillis();
    }

    @Override
    public byte[] getData(Connection conn) {
        byte[] data = null;
        do {
            byte[] opt = new byte[2];
            // A random value from 0 to 65534 is split high byte first into opt and repeated at the
            // start of token, followed by a zero byte and the heartbeat of 10. For 0x1234, opt is
            // 0x12, 0x34 and token is 0x12, 0x34, 0, 10.
            int random = (int) (Math.random() * 65535.0d);
            opt[0] = (byte) ((random >> 8) & 255);
            opt[1] = (byte) (random & 255);

            byte[] token = new byte[]{(byte) ((random >> 8) & 255), (byte) (random & 255), 0, (byte) heartbeat};
            String pwd = ConnectionManager.lanPinMap.get(this.to);
            // Without a stored PIN, no frame is built and null is returned.
            if (pwd == null) {
                Log.e(TAG, "无效的设备");
            } else {
                conn.setHeartbeatTime(10000);
                data = Util.makeData((byte) 8, conn.getSendSerial(), token, opt, pwd);
            }
        } while (false);
        return data;
    }

    @Override
    public void timeout() {
    }

    @Override
    public boolean handle(byte[] opt, byte[] data) {
        boolean success = false;
        do {
            if (opt == null) {
                Log.e(TAG, "本地设备鉴权返回异常");
            } else {
                // A code of 0 is the only success; any other code is just logged.
                int code = Util.getShort(opt, 0);
                if (code == 0) {
                    Log.i(TAG, "本地设备鉴权成功，设备上线");
                    Util.sendResult(new LocalLoginResult(this.to, (byte) 0));
                    success = true;
                } else {
                    Log.e(TAG, "本地设备登陆错误 ：" + code);
                }
            }
        } while (false);
        return success;
    }
}
