/*
 * Stands in for com.tencent.mm.sdk.openapi.WXAPIFactory (the old WeChat SDK, libammsdk): makes an
 * IWXAPI that hands each call on to com.tencent.mm.opensdk's IWXAPI.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {
    public static IWXAPI createWXAPI(Context context, String appId) {
        final com.tencent.mm.opensdk.openapi.IWXAPI api =
                com.tencent.mm.opensdk.openapi.WXAPIFactory.createWXAPI(context, appId);
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return api.registerApp(appId);
            }

            @Override
            public void unregisterApp() {
                api.unregisterApp();
            }
        };
    }
}
