package com.garrevan.bean;

/**
 * A family member of the user (list of /v1/family/list): status "0" asked by the user, "1" asking
 * the user, "2" accepted; relationName is what the user calls them.
 */
public class Family {

    private String uid;
    private String nickname;
    private String avatar;
    private String status;
    private String relationName;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getRelationName() {
        return relationName;
    }

    public void setRelationName(String relationName) {
        this.relationName = relationName;
    }
}
