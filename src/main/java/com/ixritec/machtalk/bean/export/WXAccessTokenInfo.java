package com.ixritec.machtalk.bean.export;

/**
 * The cloud's reply to a WeChat login code.
 */
public class WXAccessTokenInfo {
    private String accessToken;
    private String password;
    private String openid;
    private String headimgurl;

    public String getAccessToken() {
        return accessToken;
    }

    public String getPassword() {
        return password;
    }

    public String getOpenid() {
        return openid;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }
}
