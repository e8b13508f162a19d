package com.garrevan.bean;

import java.util.List;

/**
 * A push that came while the user was offline (list of /v1/user/offMsgs). It is handed to
 * MachtalkMsgReceiver as JSON like a live push, so it keeps the fields of all four kinds (cmd
 * alarm, fault, message, notify).
 */
public class OfflineMsg {

    private String cmd;
    private String from;
    private String ts;
    // alarm
    private List<Integer> aid;
    private String msg;
    // fault
    private String sid;
    private List<Integer> fids;
    // message and notify
    private String type;
    private String title;
    private String intro;
    private String param;
    private String did;
    private String uid;
    private String fuid;
    private String nick;
    private String deviceName;
    private String sceneName;

    public String getCmd() {
        return cmd;
    }
}
