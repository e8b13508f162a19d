/*
 * Holds an access token plus an optional cookie key and value, and turns them into a JSONObject
 * whose keys match the field names.
 */
package com.garrevan.bean;

import com.garrevan.base.util.Log;

import org.json.JSONObject;

public class YouZanTokenInfo {

    private String access_token;
    private String cookie_key;
    private String cookie_value;

    public String getAccessToken() {
        return access_token;
    }

    public void setAccessToken(String access_token) {
        this.access_token = access_token;
    }

    public String getCookieValue() {
        return cookie_value;
    }

    public void setCookieValue(String cookie_value) {
        this.cookie_value = cookie_value;
    }

    public String getCookieKey() {
        return cookie_key;
    }

    public void setCookieKey(String cookie_key) {
        this.cookie_key = cookie_key;
    }

    public JSONObject toJsonObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            // The access token is always put, so when it is null put removes the key and the
            // object has no "access_token".
            jsonObject.put("access_token", access_token);
            // The cookie fields are added only when set, so absent ones leave no key.
            if(null != cookie_key) {
                jsonObject.put("cookie_key", cookie_key);
            }
            if(null != cookie_value) {
                jsonObject.put("cookie_value", cookie_value);
            }
        } catch (Exception e) {
            // On an error the method logs it and returns whatever fields were already put.
            Log.e("YouZanTokenInfo", "toJsonObject error");
        }
        return jsonObject;
    }
}
