package com.garrevan.view.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.view.MotionEvent;
import android.view.View;

/**
 * A colour ring of all hues with a thumb on the picked one. Dragging the thumb reports each
 * colour (colorChanged) and the one it is let go on (colorDone).
 */
public class ColorLightCircle extends View {
    private static final int[] HUES = {0xFFFF0000, 0xFFFFFF00, 0xFF00FF00, 0xFF00FFFF, 0xFF0000FF, 0xFFFF00FF, 0xFFFF0000};
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mRadius = 0, mThumbRadius = 20, angle = 0;
    private int mCircleWidth = 30;
    private OnColorChangedListener mListener;

    public interface OnColorChangedListener {
        void colorChanged(int color);

        void colorDone(int color);
    }

    public ColorLightCircle(Context context) {
        super(context);
        ringPaint.setStyle(Paint.Style.STROKE);
    }

    public void setmRadius(float radius) { mRadius = radius; }

    public void setmCircleWidth(int width) { mCircleWidth = width; }

    public void setmThumbRadius(float radius) { mThumbRadius = radius; }

    public void setmListener(OnColorChangedListener listener) { mListener = listener; }

    public void refreshView() {
        invalidate();
    }

    private float radius() {
        return mRadius > 0 ? mRadius : Math.min(getWidth(), getHeight()) / 2f - Math.max(mThumbRadius, mCircleWidth / 2f);
    }

    /**
     * The colour at an angle (degrees, clockwise from 3 o'clock) of the ring.
     */
    private int colorAt(float degrees) {
        float p = degrees / 360f * (HUES.length - 1);
        int i = (int) p;
        if (i >= HUES.length - 1) {
            return HUES[HUES.length - 1];
        }
        float f = p - i;
        int c0 = HUES[i], c1 = HUES[i + 1];
        return Color.rgb((int) (Color.red(c0) + (Color.red(c1) - Color.red(c0)) * f),
                (int) (Color.green(c0) + (Color.green(c1) - Color.green(c0)) * f),
                (int) (Color.blue(c0) + (Color.blue(c1) - Color.blue(c0)) * f));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = radius();
        ringPaint.setShader(new SweepGradient(cx, cy, HUES, null));
        ringPaint.setStrokeWidth(mCircleWidth);
        canvas.drawCircle(cx, cy, r, ringPaint);
        double rad = Math.toRadians(angle);
        float tx = cx + r * (float) Math.cos(rad), ty = cy + r * (float) Math.sin(rad);
        thumbPaint.setStyle(Paint.Style.FILL);
        thumbPaint.setColor(colorAt(angle));
        canvas.drawCircle(tx, ty, mThumbRadius, thumbPaint);
        thumbPaint.setStyle(Paint.Style.STROKE);
        thumbPaint.setStrokeWidth(3);
        thumbPaint.setColor(Color.WHITE);
        canvas.drawCircle(tx, ty, mThumbRadius, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        double a = Math.toDegrees(Math.atan2(event.getY() - getHeight() / 2f, event.getX() - getWidth() / 2f));
        angle = (float) ((a + 360) % 360);
        invalidate();
        if (mListener != null) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                mListener.colorDone(colorAt(angle));
            } else {
                mListener.colorChanged(colorAt(angle));
            }
        }
        return true;
    }
}
