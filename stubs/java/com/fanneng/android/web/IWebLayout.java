/*
 * Stands in for com.fanneng.android.web.IWebLayout (SuperWebX5 web container library, served by
 * no Maven registry): a custom layout that holds the container's WebView.
 */
package com.fanneng.android.web;

import android.view.ViewGroup;

import com.tencent.smtt.sdk.WebView;

public interface IWebLayout {
    ViewGroup getLayout();

    WebView getWeb();
}
