package com.garrevan.view.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

/**
 * A ruler of the whole numbers from min to max, "length" of them across the width, scrolled
 * sideways under a pointer in the middle; the number under the pointer is the progress (drawn in
 * the focus colour, larger when enlarged). A fling adds velocityStep1/2/3 numbers for a slow,
 * middle or fast fling.
 */
public class NumberScroller extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int width, height;
    private int min = 0, max = 100, progress = 0, length = 10;
    private int color = Color.GRAY, focusColor = 0xFFFF8C00, lineColor = Color.GRAY;
    private int lineWidth = 2, lineHeight = 20, textSize = 24, textFocusSize = 36;
    private int velocityStep1 = 0, velocityStep2 = 0, velocityStep3 = 0;
    private float pointerWidth = 4, dragOffset = 0, downX;
    private boolean enlarge = true, pointerVisible = true, touchable = true;
    private Drawable pointerImg;
    private VelocityTracker tracker;
    private OnViewChangedListener listener;

    public interface OnViewChangedListener {
        void onProgressTrackingTouch(int progress);

        void onStopTrackingTouch(int progress);
    }

    public NumberScroller(Context context) {
        super(context);
    }

    public void init(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setMin(int min) { this.min = min; }

    public void setMax(int max) { this.max = max; }

    public void setProgress(int progress) {
        this.progress = Math.max(min, Math.min(max, progress));
        invalidate();
    }

    public void setLength(int length) { this.length = Math.max(1, length); }

    public void setColor(String color) { this.color = Color.parseColor(color); }

    public void setFocusColor(String color) { focusColor = Color.parseColor(color); }

    public void setLineColor(String color) { lineColor = Color.parseColor(color); }

    public void setLineWidth(int width) { lineWidth = width; }

    public void setLineHeight(int height) { lineHeight = height; }

    public void setTextSize(int size) { textSize = size; }

    public void setTextFocusSize(int size) { textFocusSize = size; }

    public void setPointerImg(Drawable img) { pointerImg = img; }

    public void setPointerWidth(float width) { pointerWidth = width; }

    public void setPointerVisible(boolean visible) { pointerVisible = visible; }

    public void setEnlarge(boolean enlarge) { this.enlarge = enlarge; }

    public void setTouchable(boolean touchable) { this.touchable = touchable; }

    public void setVelocityStep1(int step) { velocityStep1 = step; }

    public void setVelocityStep2(int step) { velocityStep2 = step; }

    public void setVelocityStep3(int step) { velocityStep3 = step; }

    public void setOnViewChangedListener(OnViewChangedListener listener) { this.listener = listener; }

    public void refreshView() {
        invalidate();
    }

    private float spacing() {
        return (width > 0 ? width : getWidth()) / (float) length;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = width > 0 ? width : getWidth(), h = height > 0 ? height : getHeight();
        float cx = w / 2f, spacing = spacing();
        paint.setTextAlign(Paint.Align.CENTER);
        for (int v = Math.max(min, progress - length); v <= Math.min(max, progress + length); v++) {
            float x = cx + (v - progress) * spacing + dragOffset;
            paint.setColor(lineColor);
            paint.setStrokeWidth(lineWidth);
            canvas.drawLine(x, 0, x, lineHeight, paint);
            boolean focus = v == progress;
            paint.setColor(focus ? focusColor : color);
            paint.setTextSize(focus && enlarge ? textFocusSize : textSize);
            canvas.drawText(String.valueOf(v), x, lineHeight + paint.getTextSize() * 1.2f, paint);
        }
        if (pointerVisible) {
            if (pointerImg != null) {
                pointerImg.setBounds((int) (cx - pointerWidth / 2), 0, (int) (cx + pointerWidth / 2), h);
                pointerImg.draw(canvas);
            } else {
                paint.setColor(focusColor);
                paint.setStrokeWidth(pointerWidth);
                canvas.drawLine(cx, 0, cx, h, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchable) {
            return false;
        }
        if (tracker == null) {
            tracker = VelocityTracker.obtain();
        }
        tracker.addMovement(event);
        float spacing = spacing();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                dragOffset = event.getX() - downX;
                int steps = Math.round(dragOffset / spacing);
                if (steps != 0) {
                    setProgress(progress - steps);
                    downX += steps * spacing;
                    dragOffset = event.getX() - downX;
                    if (listener != null) {
                        listener.onProgressTrackingTouch(progress);
                    }
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                tracker.computeCurrentVelocity(1000);
                float v = tracker.getXVelocity();
                float speed = Math.abs(v);
                int extra = speed > 3000 ? velocityStep3 : speed > 1500 ? velocityStep2 : speed > 500 ? velocityStep1 : 0;
                setProgress(progress - (v > 0 ? extra : -extra));
                dragOffset = 0;
                tracker.recycle();
                tracker = null;
                if (listener != null) {
                    listener.onStopTrackingTouch(progress);
                }
                break;
        }
        return true;
    }
}
