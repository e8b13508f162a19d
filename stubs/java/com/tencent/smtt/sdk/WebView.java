/*
 * Stands in for com.tencent.smtt.sdk.WebView (Tencent X5 browser kernel, served by no Maven
 * registry): the system android.webkit.WebView under the X5 name, usable in layouts.
 */
package com.tencent.smtt.sdk;

import android.content.Context;
import android.util.AttributeSet;

public class WebView extends android.webkit.WebView {
    public WebView(Context context) {
        super(context);
    }

    public WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
