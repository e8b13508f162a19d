/*
 * Callback base for SDK events such as device posts, online and offline changes, login results and
 * kickouts. Each handler is empty, so a subclass overrides only the events it needs.
 */
package com.ixritec.machtalk.util;

public abstract class MsgListener {
    public void onPost(String did, String json) {}

    public void onQuery(String did, String json) {}

    public void onWanOnline(String did) {}

    public void onWanOffline(String did) {}

    public void onLanOnline(String did) {}

    public void onLanOffline(String did) {}

    public void onFault(String json) {}

    public void onLogin(int code, boolean isAutoLogin, String msg) {}

    public void onKickout(EnumData.ClientType type) {}

    public void onVideoServerInfo(String msg) {}

    public void onOtaPost(String type) {}

    public void onActs(String json) {}

    public void onOther(int what, Object obj) {}
}
