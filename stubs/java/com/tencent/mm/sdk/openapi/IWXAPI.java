/*
 * Stands in for com.tencent.mm.sdk.openapi.IWXAPI (the old WeChat SDK, libammsdk, served by no
 * Maven registry): the calls the app makes, handed on to the served com.tencent.mm.opensdk.
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
    boolean registerApp(String appId);

    void unregisterApp();
}
