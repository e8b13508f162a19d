package com.garrevan.view.custom;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The load-more footer of XListView. showEnd() marks the end of the list (no more loading) until
 * hideEnd().
 */
public class XListViewFooter extends LinearLayout {
    public static final int STATE_NORMAL = 0;
    public static final int STATE_LOADING = 2;

    final TextView textView;
    private final ProgressBar progressBar;
    boolean end = false;

    public XListViewFooter(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(0, pad, 0, pad);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        textView = new TextView(context);
        addView(progressBar);
        addView(textView);
        setState(STATE_NORMAL);
    }

    public void setState(int state) {
        progressBar.setVisibility(state == STATE_LOADING ? VISIBLE : GONE);
        textView.setText(end ? "No more" : state == STATE_LOADING ? "Loading…" : "Load more");
    }

    public void showEnd() {
        end = true;
        setState(STATE_NORMAL);
    }

    public void hideEnd() {
        end = false;
        setState(STATE_NORMAL);
    }
}
