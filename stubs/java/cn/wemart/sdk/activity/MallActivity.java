/*
 * Stands in for cn.wemart.sdk.activity.MallActivity (Wemart mall SDK, served by no Maven
 * registry): an activity showing the mall page given as the "url" extra in its own WebView, a_3
 * (the SDK's field name, which MallWebViewActivity reads to release it).
 */
package cn.wemart.sdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import cn.wemart.sdk.common.WebViewJavascriptBridge;

public class MallActivity extends Activity {
    protected WebView a_3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        a_3 = new WebView(this);
        a_3.getSettings().setJavaScriptEnabled(true);
        a_3.addJavascriptInterface(new WebViewJavascriptBridge(this), "WebViewJavascriptBridge");
        setContentView(a_3);
        String url = getIntent() == null ? null : getIntent().getStringExtra("url");
        if (url != null) {
            a_3.loadUrl(url);
        }
    }
}
