package com.garrevan.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

/**
 * A WebView showing a progress view in its middle while a page loads.
 */
@SuppressWarnings("deprecation")
public class ProgressWebView extends WebView {
    private ProgressBar progressView;
    private WebChromeClient chromeClient;

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setWebChromeClient(new ProgressChromeClient());
    }

    public ProgressWebView(Context context, AttributeSet attrs, ProgressBar progressView) {
        this(context, attrs);
        setProgressView(progressView);
    }

    public void setProgressView(ProgressBar progressView) {
        if (this.progressView != null) {
            removeView(this.progressView);
        }
        this.progressView = progressView;
        progressView.setVisibility(View.GONE);
        addView(progressView);
        if (getWidth() > 0 && getHeight() > 0) {
            progressView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            int pw = progressView.getMeasuredWidth();
            int ph = progressView.getMeasuredHeight();
            progressView.setLayoutParams(new AbsoluteLayout.LayoutParams(pw, ph, (getWidth() - pw) / 2, (getHeight() - ph) / 2));
        }
    }

    /**
     * The given client gets the page callbacks through this view's own client, which also moves
     * the progress view.
     */
    @Override
    public void setWebChromeClient(WebChromeClient client) {
        chromeClient = client;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (progressView != null) {
            progressView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            int pw = progressView.getMeasuredWidth();
            int ph = progressView.getMeasuredHeight();
            progressView.setLayoutParams(new AbsoluteLayout.LayoutParams(pw, ph, (w - pw) / 2, (h - ph) / 2));
        }
    }

    private class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (progressView != null) {
                progressView.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
                if (!progressView.isIndeterminate()) {
                    progressView.setProgress(newProgress);
                }
            }
            if (chromeClient != null) {
                chromeClient.onProgressChanged(view, newProgress);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            if (chromeClient != null) {
                chromeClient.onReceivedTitle(view, title);
            }
        }
    }
}
