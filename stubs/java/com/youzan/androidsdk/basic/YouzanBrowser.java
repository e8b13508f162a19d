/*
 * Stands in for com.youzan.androidsdk.basic.YouzanBrowser (Youzan mall SDK): a WebView for the
 * mall pages. The state event fires when a page's title arrives; the page asks for login and
 * shares a product through the JavaScript object "YZAndroidJS" (login(), share(title, desc,
 * link)); sync puts the login token's cookie on the mall pages.
 */
package com.youzan.androidsdk.basic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.youzan.androidsdk.YouzanToken;
import com.youzan.androidsdk.event.AbsAuthEvent;
import com.youzan.androidsdk.event.AbsShareEvent;
import com.youzan.androidsdk.event.AbsStateEvent;
import com.youzan.androidsdk.model.goods.GoodsShareModel;

public class YouzanBrowser extends WebView {
    private static final int REQUEST_FILE = 0x5A01;
    private AbsAuthEvent authEvent;
    private AbsStateEvent stateEvent;
    private AbsShareEvent shareEvent;
    private YouzanToken token;
    private ValueCallback<Uri[]> fileCallback;

    public YouzanBrowser(Context context) {
        super(context);
        init();
    }

    public YouzanBrowser(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        addJavascriptInterface(new Bridge(), "YZAndroidJS");
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (stateEvent != null) {
                    stateEvent.call(getContext());
                }
            }

            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback,
                    FileChooserParams params) {
                if (!(getContext() instanceof Activity)) {
                    return false;
                }
                fileCallback = callback;
                ((Activity) getContext()).startActivityForResult(params.createIntent(), REQUEST_FILE);
                return true;
            }
        });
    }

    public void subscribe(AbsAuthEvent event) {
        authEvent = event;
    }

    public void subscribe(AbsStateEvent event) {
        stateEvent = event;
    }

    public void subscribe(AbsShareEvent event) {
        shareEvent = event;
    }

    /** logs the mall user in: the token's cookie goes on the page shown, which is loaded again */
    public void sync(YouzanToken token) {
        this.token = token;
        if (getUrl() != null) {
            setCookie(getUrl());
            reload();
        }
    }

    @Override
    public void loadUrl(String url) {
        setCookie(url);
        super.loadUrl(url);
    }

    private void setCookie(String url) {
        if (token != null && token.getCookieKey().length() > 0) {
            CookieManager.getInstance().setCookie(url, token.getCookieKey() + "=" + token.getCookieValue());
        }
    }

    /** goes one page back; false when there is none */
    public boolean pageGoBack() {
        if (canGoBack()) {
            goBack();
            return true;
        }
        return false;
    }

    /** hands the file picked for the page's file input to the page */
    public void receiveFile(int requestCode, Intent data) {
        if (fileCallback == null) {
            return;
        }
        Uri uri = data == null ? null : data.getData();
        fileCallback.onReceiveValue(uri == null ? null : new Uri[]{uri});
        fileCallback = null;
    }

    private class Bridge {
        @JavascriptInterface
        public void login() {
            post(new Runnable() {
                @Override
                public void run() {
                    if (authEvent != null) {
                        authEvent.call(getContext(), true);
                    }
                }
            });
        }

        @JavascriptInterface
        public void share(final String title, final String desc, final String link) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (shareEvent != null) {
                        shareEvent.call(getContext(), new GoodsShareModel(title, desc, link));
                    }
                }
            });
        }
    }
}
