package com.garrevan.bean;

/**
 * The Youzan mall of the app: its home page URL and the client id the mall SDK starts with
 * (data of GET /v1/user/shopUrl/{appId}).
 */
public class YouZanMallHomeInfo {

    private String url;
    private String clientId;

    public String getUrl() {
        return url;
    }

    public String getClientId() {
        return clientId;
    }
}
