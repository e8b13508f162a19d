package com.garrevan.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A LinearLayout that tells when the soft keyboard opens (it shrinks: state 1) or closes (it
 * grows back: state 0).
 */
public class LinearLayoutView extends LinearLayout {
    private KeyBordStateListener keyBordStateListener;

    public interface KeyBordStateListener {
        void stateChange(int state);
    }

    public LinearLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setKeyBordStateListener(KeyBordStateListener listener) {
        this.keyBordStateListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (keyBordStateListener != null && oldh != 0 && w == oldw && h != oldh) {
            keyBordStateListener.stateChange(h < oldh ? 1 : 0);
        }
    }
}
