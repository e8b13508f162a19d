/*
 * Stands in for com.youzan.androidsdk.YouzanToken (Youzan mall SDK): the mall login the app gets
 * from its cloud ({access_token, cookie_key, cookie_value}), put into the browser by
 * YouzanBrowser.sync.
 */
package com.youzan.androidsdk;

import org.json.JSONObject;

public class YouzanToken {
    private final String accessToken;
    private final String cookieKey;
    private final String cookieValue;

    public YouzanToken(JSONObject json) {
        accessToken = json.optString("access_token");
        cookieKey = json.optString("cookie_key");
        cookieValue = json.optString("cookie_value");
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getCookieKey() {
        return cookieKey;
    }

    public String getCookieValue() {
        return cookieValue;
    }
}
