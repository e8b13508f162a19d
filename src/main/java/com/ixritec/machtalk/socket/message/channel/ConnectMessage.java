/*
 * Logs in to the long-connection server with a previously obtained token and reports the outcome
 * through Util.sendResult. getData sends the requested heartbeat interval as options and the token
 * as payload, passing the global user's password to Util.makeData, so MachtalkSDKGlobal.user must
 * already be set. handle accepts a reply only when the same two-byte value appears in both opt and
 * data, then adopts the server's heartbeat interval.
 */
package com.ixritec.machtalk.socket.message.channel;

import com.ixritec.machtalk.bean.Connection;
import com.ixritec.machtalk.socket.ConnectionManager;
import com.ixritec.machtalk.socket.message.ChannelMessage;
import com.ixritec.machtalk.socket.result.ConnectResult;
import com.ixritec.machtalk.socket.result.Result;
import com.ixritec.machtalk.util.Log;
import com.ixritec.machtalk.util.MachtalkSDKGlobal;
import com.ixritec.machtalk.util.Util;

public class ConnectMessage extends ChannelMessage {
    private static final String TAG = ConnectMessage.class.getSimpleName();
    private String token = null;
    /**
     * The requested heartbeat interval; the default 40 is encoded as option bytes 0, 0, 0, 40.
     */
    private int interval = 40;

    public ConnectMessage(String token) {
        this.token = token;
        this.time = System.currentTimeMillis();
    }

    @Override
    public byte[] getData(Connection conn) {
        byte[] opt = {(byte) 0, (byte) 0, (byte) ((this.interval >> 8) & 255), (byte) (this.interval & 255)};
        return Util.makeData((byte) 10, conn.getSendSerial(), opt, this.token.getBytes(), MachtalkSDKGlobal.user.getPassword());
    }

    @Override
    public void timeout() {
        Log.e(TAG, "连接回复消息接收超时.");
        Util.sendResult(new Result(-1, 1010));
    }

    @Override
    public boolean handle(byte[] opt, byte[] data) {
        boolean success = false;
        do {
            // There are three outcomes. Any option length other than two is a malformed reply. A
            // missing payload means opt carries the server's error code. Otherwise the echoed
            // values must match.
            if (opt.length != 2) {
                Log.e(TAG, "无效的连接返回");
                Util.sendResult(new ConnectResult(ConnectionManager.LOGINFROM, 1008, "error response."));
            } else if (data == null) {
                int code = Util.getShort(opt, 0);
                Log.e(TAG, "连接长连接服务器错误：" + code);
                Util.sendResult(new ConnectResult(ConnectionManager.LOGINFROM, 1008, code));
            } else {
                int random1 = Util.getShort(opt, 0);
                int random2 = Util.getShort(data, 0);
                if (random1 != random2) {
                    Log.e(TAG, "非法的连接服务器返回" + random1 + "   " + random2);
                    Util.sendResult(new ConnectResult(ConnectionManager.LOGINFROM, 1008, "error response"));
                } else {
                    // The server's heartbeat interval is read at payload offset 2 and replaces the
                    // local value in ConnectionManager.
                    int heartbeatInterval = Util.getShort(data, 2);
                    ConnectionManager.instance().setHeatbeatTime(heartbeatInterval);
                    Util.sendResult(new ConnectResult(ConnectionManager.LOGINFROM, data[9]));
                    Log.i(TAG, "长连接服务器登录成功！");
                    success = true;
                }
            }
        } while (false);
        return success;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }
}
