/*
 * Carries business JSON text over a connection and reports results or timeouts upward through
 * MsgHandler. The text constructor caches mid, to and cmd so MessageProcessor can match replies by
 * mid. getData frames the text for the connection type, and timeout produces an error reply for
 * the same mid.
 */
package com.ixritec.machtalk.socket.message;

import com.ixritec.machtalk.bean.Connection;
import com.ixritec.machtalk.service.MsgHandler;
import com.ixritec.machtalk.socket.ConnectionManager;
import com.ixritec.machtalk.socket.MessageProcessor;
import com.ixritec.machtalk.util.Log;
import com.ixritec.machtalk.util.MachtalkSDKGlobal;
import com.ixritec.machtalk.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class ProcessBusinessMessage extends ChannelMessage {
    private static final String TAG = ProcessBusinessMessage.class.getSimpleName();
    private String msg;
    private String mid;
    private String cmd;

    public ProcessBusinessMessage() {
    }

    public ProcessBusinessMessage(String msg) {
        this.msg = msg;
        // Unparseable text is still kept in msg but leaves mid, to and cmd null.
        try {
            JSONObject json = new JSONObject(msg);
            mid = json.optString("mid");
            to = json.optString("to");
            cmd = json.optString("cmd");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public byte[] getData(Connection connection) {
        byte[] bs = null;
        // Connections for which isOld() is true get the text as plain bytes ending in a newline.
        // Others get a frame from Util.makeData with package type 0x11, the connection's send
        // serial and a password.
        if (connection.isOld()) {
            bs = (msg + "\n").getBytes();
        } else {
            byte[] data = null;
            if (msg != null) {
                data = msg.getBytes();
            }
            String pwd;
            if (connection.isServer()) {
                // Server connections use the logged-in user's password. Others use the PIN stored
                // in lanPinMap for the connection id, and without one no bytes are produced.
                pwd = MachtalkSDKGlobal.user.getPassword();
            } else {
                pwd = ConnectionManager.lanPinMap.get(connection.getId());
                if (pwd == null) {
                    Log.e(TAG, "设备不存在" + connection.getId());
                    return bs;
                }
            }
            bs = Util.makeData((byte) MessageProcessor.PACKAGE_TYPE_BUSSINESS, connection.getSendSerial(), data, null, pwd);
        }
        return bs;
    }

    /**
     * 处理服务器下发的消息
     *
     * @param json 下发的消息
     * @return 是否处理成功
     * @throws JSONException
     */
    public boolean handle(JSONObject json) throws JSONException {
        if (json == null) {
            Log.e(TAG, "返回的Json数据为空.");
            return false;
        }
        return true;
    }

    public boolean handle(String json) throws JSONException {
        if (json == null) {
            Log.e(TAG, "返回的Json数据为空.");
            return false;
        }
        // Forwards the text to MsgHandler unchanged.
        MsgHandler.sendMsg(10000, json);
        return true;
    }

    @Override
    public void timeout() {
        try {
            JSONObject tempJson = new JSONObject(msg);
            String mid = tempJson.optString("mid");
            if (mid != null) {
                // A timed-out query is reported with cmd resp; this also changes the stored cmd
                // field.
                if ("query".equals(cmd)) {
                    cmd = "resp";
                }
                JSONObject sendJsonObj = new JSONObject();
                // The reply carries code -1003 and a timeout text, plus the original mid so the
                // receiver can tie it to its request.
                JSONObject errJsonObj = new JSONObject("{\"code\":\"-1003\",\"msg\":\"操作超时\"}");
                sendJsonObj.put("cmd", cmd);
                sendJsonObj.put("mid", mid);
                sendJsonObj.put("code", errJsonObj.optString("code"));
                sendJsonObj.put("msg", errJsonObj.optString("msg"));
                MsgHandler.sendMsg(10000, sendJsonObj.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getMid() {
        return mid;
    }

    public String getMsg() {
        return msg;
    }

    public String getCmd() {
        return cmd;
    }
}
