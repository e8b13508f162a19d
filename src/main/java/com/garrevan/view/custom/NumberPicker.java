package com.garrevan.view.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;

/**
 * The platform number picker with this app's listeners: value changes, scroll states and the end
 * of a change (the wheel at rest on a new value). A page can give the paint of the wheel texts
 * (mSelectorWheelPaint: colour, and size where one was set) and the selection divider (mSelectionDivider), which are
 * applied when the picker draws.
 */
public class NumberPicker extends android.widget.NumberPicker {
    private Paint mSelectorWheelPaint;
    private Drawable mSelectionDivider;
    private OnValueChangeListener valueChangeListener;
    private OnScrollListener scrollListener;
    private OnValueChangeFinishListener finishListener;
    private int scrollState = OnScrollListener.SCROLL_STATE_IDLE;

    public interface Formatter extends android.widget.NumberPicker.Formatter {
    }

    public interface OnScrollListener {
        int SCROLL_STATE_IDLE = 0;
        int SCROLL_STATE_TOUCH_SCROLL = 1;
        int SCROLL_STATE_FLING = 2;

        void onScrollStateChange(NumberPicker view, int scrollState);
    }

    public interface OnValueChangeListener {
        void onValueChange(NumberPicker picker, int oldVal, int newVal);
    }

    public interface OnValueChangeFinishListener {
        void onValueChangeFinish(NumberPicker picker, int newVal);
    }

    public NumberPicker(Context context) {
        this(context, null);
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnValueChangedListener(new android.widget.NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(android.widget.NumberPicker picker, int oldVal, int newVal) {
                if (valueChangeListener != null) {
                    valueChangeListener.onValueChange(NumberPicker.this, oldVal, newVal);
                }
                if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && finishListener != null) {
                    finishListener.onValueChangeFinish(NumberPicker.this, newVal);
                }
            }
        });
        super.setOnScrollListener(new android.widget.NumberPicker.OnScrollListener() {
            @Override
            public void onScrollStateChange(android.widget.NumberPicker view, int state) {
                scrollState = state;
                if (scrollListener != null) {
                    scrollListener.onScrollStateChange(NumberPicker.this, state);
                }
                if (state == OnScrollListener.SCROLL_STATE_IDLE && finishListener != null) {
                    finishListener.onValueChangeFinish(NumberPicker.this, getValue());
                }
            }
        });
    }

    public void setOnValueChangedListener(OnValueChangeListener listener) {
        valueChangeListener = listener;
    }

    public void setOnScrollListener(OnScrollListener listener) {
        scrollListener = listener;
    }

    public void setOnValueChangedFinishListener(OnValueChangeFinishListener listener) {
        finishListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mSelectorWheelPaint != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Paint paint = mSelectorWheelPaint;
            mSelectorWheelPaint = null;
            setTextColor(paint.getColor());
            if (paint.getTextSize() != new Paint().getTextSize()) {
                setTextSize(paint.getTextSize());
            }
        }
        super.onDraw(canvas);
        if (mSelectionDivider != null) {
            int h = Math.max(2, getHeight() / 60);
            mSelectionDivider.setBounds(0, getHeight() / 3 - h, getWidth(), getHeight() / 3);
            mSelectionDivider.draw(canvas);
            mSelectionDivider.setBounds(0, getHeight() * 2 / 3, getWidth(), getHeight() * 2 / 3 + h);
            mSelectionDivider.draw(canvas);
        }
    }
}
