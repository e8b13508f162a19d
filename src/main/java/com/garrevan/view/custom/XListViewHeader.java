package com.garrevan.view.custom;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The pull-to-refresh header of XListView: a spinner and a hint, shown as tall as pulled.
 */
public class XListViewHeader extends LinearLayout {
    public static final int STATE_NORMAL = 0;
    public static final int STATE_READY = 1;
    public static final int STATE_REFRESHING = 2;

    private final LinearLayout content;
    final TextView hintView;
    final ProgressBar progressBar;

    public XListViewHeader(Context context) {
        super(context);
        content = new LinearLayout(context);
        content.setGravity(Gravity.CENTER);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        hintView = new TextView(context);
        content.addView(progressBar);
        content.addView(hintView);
        addView(content, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        setState(STATE_NORMAL);
    }

    public void setState(int state) {
        progressBar.setVisibility(state == STATE_REFRESHING ? VISIBLE : GONE);
        hintView.setText(state == STATE_NORMAL ? "Pull to refresh"
                : state == STATE_READY ? "Release to refresh" : "Refreshing…");
    }

    public void setVisiableHeight(int height) {
        LayoutParams lp = (LayoutParams) content.getLayoutParams();
        lp.height = Math.max(0, height);
        content.setLayoutParams(lp);
    }

    public int getVisiableHeight() {
        return content.getLayoutParams().height;
    }
}
