package com.garrevan.view.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring showing progress (0..100) as an arc from the start angle. After startAngleReduce() a
 * falling progress shrinks the arc from its start, so its end stays put, until the start angle is
 * set again.
 */
public class RoundProgressBar extends View {
    private static final int MAX = 100;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private volatile int progress = 0;
    private volatile float startAngle = 90f;
    private volatile int reduceFrom = -1;

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(MAX, progress));
        postInvalidate();
    }

    public void setStartAngle(float startAngle) {
        this.startAngle = startAngle;
        reduceFrom = -1;
        postInvalidate();
    }

    public void startAngleReduce() {
        if (reduceFrom < 0) {
            reduceFrom = progress;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = Math.min(getWidth(), getHeight()) / 10f;
        paint.setStrokeWidth(stroke);
        oval.set(stroke / 2, stroke / 2, getWidth() - stroke / 2, getHeight() - stroke / 2);
        paint.setColor(0x33FFFFFF);
        canvas.drawArc(oval, 0, 360, false, paint);
        float start = startAngle;
        if (reduceFrom >= 0) {
            start += 360f * (reduceFrom - progress) / MAX;
        }
        paint.setColor(0xFF3A8EE6);
        canvas.drawArc(oval, start, 360f * progress / MAX, false, paint);
    }
}
