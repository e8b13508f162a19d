package com.garrevan.view.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * A flashing light: while shown, a round light that changes to the next colour of its list every
 * mPerTime milliseconds, drawn with the alpha mAlph (0..255); hidden, it draws nothing.
 */
public class FlashView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int[] colors = {Color.RED, Color.TRANSPARENT};
    private int mPerTime = 500, mAlph = 255, index = 0;
    private boolean show = false;

    private final Runnable flash = new Runnable() {
        @Override
        public void run() {
            index = (index + 1) % colors.length;
            invalidate();
            if (show) {
                postDelayed(this, mPerTime);
            }
        }
    };

    public FlashView(Context context) {
        super(context);
    }

    public void setmColorArray(String[] colorArray) {
        colors = new int[colorArray.length];
        for (int i = 0; i < colorArray.length; i++) {
            colors[i] = Color.parseColor(colorArray[i].trim());
        }
        index = 0;
    }

    public void setmPerTime(int perTime) { mPerTime = Math.max(50, perTime); }

    public void setmAlph(int alph) { mAlph = alph; }

    public void setShow(boolean show) { this.show = show; }

    public void refreshView() {
        removeCallbacks(flash);
        if (show) {
            postDelayed(flash, mPerTime);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!show) {
            return;
        }
        paint.setColor(colors[index]);
        paint.setAlpha(Color.alpha(colors[index]) * mAlph / 255);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, paint);
    }
}
