package com.garrevan.view.domain;

/**
 * A message of the leave-message board. Two infos are equal when they have the same id; sorting
 * puts the newest (largest "ts" time) first.
 */
public class LeaveMsgInfo implements Comparable<LeaveMsgInfo> {

    private String msgId;

    private String time;

    private String readFlag;

    private String imageUrl;

    private String flag;

    private String[] users;

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getReadFlag() {
        return readFlag;
    }

    public void setReadFlag(String readFlag) {
        this.readFlag = readFlag;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public String[] getUsers() {
        return users;
    }

    public void setUsers(String[] users) {
        this.users = users;
    }

    @Override
    public int compareTo(LeaveMsgInfo another) {
        return Long.valueOf(another.time.equals("") ? "0" : another.time).compareTo(Long.valueOf(time.equals("") ? "0" : time));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LeaveMsgInfo && msgId != null && msgId.equals(((LeaveMsgInfo) o).msgId);
    }

    @Override
    public int hashCode() {
        return msgId == null ? 0 : msgId.hashCode();
    }
}
