/*
 * Supplies the web component with a custom layout: the constructor inflates it once and keeps the
 * root group and WebView, which the two getters return unchanged.
 */
package com.ixsara.zhihuiyun;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.fanneng.android.web.IWebLayout;
import com.tencent.smtt.sdk.WebView;

/**
 * 自定义的布局。
 */
public class WebLayout implements IWebLayout {
    private ViewGroup mRootLayout;
    private WebView mWebView = null;

    public WebLayout(Activity context) {
        // The layout is inflated with no parent, so the returned group is not yet attached to any
        // view hierarchy.
        mRootLayout = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.webview_root_layout, null).findViewById(R.id.webView_layout);
        mWebView = (WebView) mRootLayout.findViewById(R.id.webView);
    }

    @NonNull
    @Override
    public ViewGroup getLayout() {
        return mRootLayout;
    }

    @Nullable
    @Override
    public WebView getWeb() {
        return mWebView;
    }
}
