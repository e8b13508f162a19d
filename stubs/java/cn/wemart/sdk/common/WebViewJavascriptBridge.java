/*
 * Stands in for cn.wemart.sdk.common.WebViewJavascriptBridge (Wemart mall SDK): the object the
 * mall page reaches as window.WebViewJavascriptBridge; close() ends the mall activity.
 */
package cn.wemart.sdk.common;

import android.app.Activity;
import android.webkit.JavascriptInterface;

public class WebViewJavascriptBridge {
    private final Activity activity;

    public WebViewJavascriptBridge(Activity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void close() {
        activity.finish();
    }
}
