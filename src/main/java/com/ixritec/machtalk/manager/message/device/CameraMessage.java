/*
 * Request to start a device camera, plus the reply that carries the connection details. getJson
 * sends startCamera to the device. On a connectNotify reply, handle stores the peer-to-peer and
 * relay addresses, their ports and the session, then passes this object to MsgHandler with code
 * 2065. Failure and timeout both send code 2066 with no object.
 */
package com.ixritec.machtalk.manager.message.device;

import com.ixritec.machtalk.manager.message.BusinessMessage;
import com.ixritec.machtalk.service.MsgHandler;
import com.ixritec.machtalk.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 连接摄像头的命令
 */
public class CameraMessage extends BusinessMessage {
    private static final String TAG = CameraMessage.class.getSimpleName();

    private String p2pSevIP;
    private int p2pPort;

    private String relaySevIP;
    private int relayPort;

    private String session;

    /**
     * authId and key are not filled by handle; they change only through their setters.
     */
    private String authId;
    private byte[] key;

    public CameraMessage(String did, int sid) {
        this.to = did;
        this.cmd = "startCamera";
        // A sid of 0 becomes the string "0", which getJson uses to leave sid out of the request.
        this.sid = String.valueOf(sid);
    }

    @Override
    public String getJson() {
        String data;
        if ("0".equals(sid)) {
            // Unlike the base getJson, the target goes under did rather than to.
            data = Util.getJsonString(new String[]{"did", "cmd", "mid"},
                    new Object[]{to, cmd, mid});
        } else {
            data = Util.getJsonString(new String[]{"did", "cmd", "mid", "sid"},
                    new Object[]{to, cmd, mid, sid});
        }
        return data;
    }

    @Override
    public boolean handle(JSONObject json) throws JSONException {
        // The reply's cmd overwrites the request's and becomes "" when absent. handle returns true
        // for any reply, including commands other than connectNotify.
        cmd = json.optString("cmd");
        if ("connectNotify".equals(cmd)) {
            setP2pSevIP(json.optString("p2pIp"));
            setP2pPort(json.optInt("p2pPort"));
            setRelaySevIP(json.optString("relayIp"));
            setRelayPort(json.optInt("relayPort"));
            // Missing keys read as "" or 0, so a partial notice is still passed on.
            setSession(json.optString("session"));
            MsgHandler.sendMsg(2065, this);
        }
        return true;
    }

    public String getP2pSevIP() {
        return p2pSevIP;
    }

    public void setP2pSevIP(String p2pSevIP) {
        this.p2pSevIP = p2pSevIP;
    }

    public int getP2pPort() {
        return p2pPort;
    }

    public void setP2pPort(int p2pPort) {
        this.p2pPort = p2pPort;
    }

    public String getRelaySevIP() {
        return relaySevIP;
    }

    public void setRelaySevIP(String relaySevIP) {
        this.relaySevIP = relaySevIP;
    }

    public int getRelayPort() {
        return relayPort;
    }

    public void setRelayPort(int relayPort) {
        this.relayPort = relayPort;
    }

    public String getSession() {
        return session;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public String getAuthId() {
        return authId;
    }

    public void setAuthId(String authId) {
        this.authId = authId;
    }

    public byte[] getKey() {
        return key;
    }

    public void setKey(byte[] key) {
        this.key = key;
    }

    @Override
    protected void onFail() {
        super.onFail();
        MsgHandler.sendMsg(2066);
    }

    @Override
    public void timeout() {
        MsgHandler.sendMsg(2066);
    }

}
