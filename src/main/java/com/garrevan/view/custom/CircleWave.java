package com.garrevan.view.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * A round tank filled with moving water up to the progress level, inside a border ring; the
 * speed is how many pixels the wave moves each frame.
 */
public class CircleWave extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private int width, height;
    private int min = 0, max = 100, progress = 0, speed = 2, borderMargin = 4;
    private int color = 0xFF3A8EE6, borderColor = 0xFF3A8EE6;
    private Drawable drawable;
    private float offset = 0;

    public CircleWave(Context context) {
        super(context);
    }

    public void init(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setMin(int min) { this.min = min; }

    public void setMax(int max) { this.max = max; }

    public void setProgress(int progress) { this.progress = progress; }

    public void setSpeed(int speed) { this.speed = speed; }

    public void setBorderMargin(int margin) { borderMargin = margin; }

    public void setColor(String color) { this.color = Color.parseColor(color); }

    public void setBorderColor(String color) { borderColor = Color.parseColor(color); }

    public void setDrawable(Drawable drawable) { this.drawable = drawable; }

    public void refreshView() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = width > 0 ? width : getWidth(), h = height > 0 ? height : getHeight();
        float cx = w / 2f, cy = h / 2f, r = Math.min(cx, cy);
        if (drawable != null) {
            drawable.setBounds(0, 0, w, h);
            drawable.draw(canvas);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        paint.setColor(borderColor);
        canvas.drawCircle(cx, cy, r - 1, paint);
        float inner = r - borderMargin;
        float level = max > min ? Math.max(0, Math.min(1, (progress - min) / (float) (max - min))) : 0;
        float top = cy + inner - 2 * inner * level;
        float amp = inner / 12, waveLen = 2 * inner;
        path.reset();
        path.moveTo(cx - inner, cy + inner);
        for (float x = cx - inner; x <= cx + inner; x += 4) {
            path.lineTo(x, top + amp * (float) Math.sin(2 * Math.PI * (x + offset) / waveLen));
        }
        path.lineTo(cx + inner, cy + inner);
        path.close();
        canvas.save();
        Path clip = new Path();
        clip.addCircle(cx, cy, inner, Path.Direction.CW);
        canvas.clipPath(clip);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        canvas.drawPath(path, paint);
        canvas.restore();
        if (speed > 0 && level > 0 && level < 1) {
            offset = (offset + speed) % waveLen;
            postInvalidateDelayed(40);
        }
    }
}
