package com.garrevan.view.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Water rising from the bottom to the progress level, its surface a moving wave of the wave width
 * and height, and over it a number of ripple pictures (pupples) that keep growing from the middle
 * and fading.
 */
public class WaterWave extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private int width, height;
    private int min = 0, max = 100, progress = 0, mWaveWidth = 0, mWaveHeight = 0;
    private int color = 0x803A8EE6;
    private Drawable pupple;
    private int puppleNum = 0;
    private float phase = 0;

    public WaterWave(Context context) {
        super(context);
    }

    public void init(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setMin(int min) { this.min = min; }

    public void setMax(int max) { this.max = max; }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setColor(String color) { this.color = Color.parseColor(color); }

    public void setmWaveWidth(int waveWidth) { mWaveWidth = waveWidth; }

    public void setmWaveHeight(int waveHeight) { mWaveHeight = waveHeight; }

    public void setPuppleList(Drawable pupple, int num) {
        this.pupple = pupple;
        this.puppleNum = num;
        invalidate();
    }

    public void changePupple(Drawable pupple) {
        this.pupple = pupple;
        invalidate();
    }

    public void refreshView() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = width > 0 ? width : getWidth(), h = height > 0 ? height : getHeight();
        if (w <= 0 || h <= 0) {
            return;
        }
        float level = max > min ? Math.max(0, Math.min(1, (progress - min) / (float) (max - min))) : 0;
        float top = h - h * level, amp = mWaveHeight > 0 ? mWaveHeight : h / 40f, waveLen = mWaveWidth > 0 ? mWaveWidth : w;
        path.reset();
        path.moveTo(0, h);
        for (float x = 0; x <= w; x += 4) {
            path.lineTo(x, top + amp * (float) Math.sin(2 * Math.PI * (x / waveLen + phase)));
        }
        path.lineTo(w, h);
        path.close();
        paint.setColor(color);
        canvas.drawPath(path, paint);
        if (pupple != null) {
            for (int i = 0; i < puppleNum; i++) {
                float t = (phase + i / (float) puppleNum) % 1f;
                float half = Math.min(w, h) / 2f * (0.3f + 0.7f * t);
                pupple.setBounds((int) (w / 2f - half), (int) (h / 2f - half), (int) (w / 2f + half), (int) (h / 2f + half));
                pupple.setAlpha((int) (255 * (1 - t)));
                pupple.draw(canvas);
            }
        }
        if (level > 0 || (pupple != null && puppleNum > 0)) {
            phase = (phase + 0.01f) % 1f;
            postInvalidateDelayed(40);
        }
    }
}
