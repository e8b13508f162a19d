package com.garrevan.view.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * A gauge: scale ticks along an arc (start angle, sweep), those up to the current value in the
 * "on" colour and the rest "off", an optional outer arc, an optional background (colour or
 * picture) and, when shown, the percentage in the middle.
 */
public class CircleBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private float mMin = 0, mMax = 100, currData = 0;
    private int mStartAngle = 135, mSweepAngle = 270, mPerAngle = 6;
    private int mPerWidth = 4, mMargin = 10, mProgressWidth = 20, mOutArcWidth = 0;
    private int mOnColor = 0xFFFF8C00, mOffColor = 0xFFDDDDDD, mOutArcColor = 0xFFDDDDDD, mBackColor = Color.TRANSPARENT;
    private Drawable drawable;
    private boolean showBackground = false, showProgress = false;

    public CircleBar(Context context) {
        super(context);
    }

    public void setmMin(float min) { mMin = min; }

    public void setmMax(float max) { mMax = max; }

    public void setCurrData(float data) { currData = data; }

    public void setmStartAngle(int angle) { mStartAngle = angle; }

    public void setmSweepAngle(int angle) { mSweepAngle = angle; }

    public void setmPerAngle(int angle) { mPerAngle = Math.max(1, angle); }

    public void setmPerWidth(int width) { mPerWidth = width; }

    public void setmMargin(int margin) { mMargin = margin; }

    public void setmProgressWidth(int width) { mProgressWidth = width; }

    public void setmOutArcWidth(int width) { mOutArcWidth = width; }

    public void setmOutArcColor(String color) { mOutArcColor = Color.parseColor(color); }

    public void setmOnColor(String color) { mOnColor = Color.parseColor(color); }

    public void setmOffColor(String color) { mOffColor = Color.parseColor(color); }

    public void setmBackColor(String color) { mBackColor = Color.parseColor(color); }

    public void setBkRGBColor(int r, int g, int b) {
        mBackColor = Color.rgb(r, g, b);
        showBackground = true;
    }

    public void setDrawable(Drawable drawable) { this.drawable = drawable; }

    public void setShowBackground(boolean show) { showBackground = show; }

    public void setShowProgress(boolean show) { showProgress = show; }

    public void refreshView() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        float radius = Math.min(cx, cy);
        if (showBackground) {
            if (drawable != null) {
                drawable.setBounds(0, 0, getWidth(), getHeight());
                drawable.draw(canvas);
            } else {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(mBackColor);
                canvas.drawCircle(cx, cy, radius, paint);
            }
        }
        paint.setStyle(Paint.Style.STROKE);
        if (mOutArcWidth > 0) {
            float r = radius - mOutArcWidth / 2f;
            rect.set(cx - r, cy - r, cx + r, cy + r);
            paint.setStrokeWidth(mOutArcWidth);
            paint.setColor(mOutArcColor);
            canvas.drawArc(rect, mStartAngle, mSweepAngle, false, paint);
        }
        float fraction = mMax > mMin ? Math.max(0, Math.min(1, (currData - mMin) / (mMax - mMin))) : 0;
        float outer = radius - mOutArcWidth - mMargin, inner = outer - mProgressWidth;
        paint.setStrokeWidth(mPerWidth);
        for (int a = 0; a <= mSweepAngle; a += mPerAngle) {
            paint.setColor(a <= fraction * mSweepAngle && fraction > 0 ? mOnColor : mOffColor);
            double rad = Math.toRadians(mStartAngle + a);
            float cos = (float) Math.cos(rad), sin = (float) Math.sin(rad);
            canvas.drawLine(cx + inner * cos, cy + inner * sin, cx + outer * cos, cy + outer * sin, paint);
        }
        if (showProgress) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(mOnColor);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(radius / 3);
            canvas.drawText(Math.round(fraction * 100) + "%", cx, cy + radius / 9, paint);
        }
    }
}
