/*
 * Stands in for com.youzan.androidsdk.YouzanSDK (Youzan mall SDK, served by no Maven registry):
 * keeps the shop's client id and logs the mall user out by dropping the WebView cookies.
 */
package com.youzan.androidsdk;

import android.content.Context;
import android.webkit.CookieManager;

import com.youzan.androidsdk.basic.YouzanBasicSDKAdapter;

public class YouzanSDK {
    private static String clientId;

    public static void init(Context context, String clientId, YouzanBasicSDKAdapter adapter) {
        YouzanSDK.clientId = clientId;
    }

    public static void userLogout(Context context) {
        CookieManager.getInstance().removeAllCookies(null);
        CookieManager.getInstance().flush();
    }
}
