package com.garrevan.videosdk.sdk;

/**
 * Where and as whom to fetch a camera's stream: the servers named by the cloud's connectNotify,
 * the session, the camera's device id and the user's auth id and key.
 */
public class VideoServer {

    private String p2pSevIP;
    private int p2pPort;
    private String relaySevIP;
    private int relayPort;
    private String session;
    private String deviceId;
    private String authId;
    private String key;
    private boolean camera;

    public void setP2pSevIP(String p2pSevIP) {
        this.p2pSevIP = p2pSevIP;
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

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getAuthId() {
        return authId;
    }

    public void setAuthId(String authId) {
        this.authId = authId;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /** Whether this end is the camera (false: a viewer). */
    public boolean isCamera() {
        return camera;
    }

    public void setCamera(boolean camera) {
        this.camera = camera;
    }

    @Override
    public String toString() {
        // The key stays out of logs.
        return "p2p=" + p2pSevIP + ":" + p2pPort + " relay=" + relaySevIP + ":" + relayPort + " session=" + session
                + " did=" + deviceId + " authId=" + authId + " camera=" + camera;
    }
}
