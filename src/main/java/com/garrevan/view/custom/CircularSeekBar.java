package com.garrevan.view.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.garrevan.base.domain.Device;
import com.garrevan.base.util.FileUtil;

/**
 * A ring slider from the start angle to the end angle (clockwise, degrees from 3 o'clock). When
 * opera is on, dragging along the ring sets the progress between min and max; on a full ring,
 * passing the top again counts further circles (circleNum starts at 1). The pointer is the
 * picture the page names (from the device's pictures) or a dot.
 */
public class CircularSeekBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int width, height, stroke = 20;
    private int startAngle = 0, endAngle = 360, min = 0, max = 100, progress = 0, circleNum = 1;
    private int bkColor = 0xFFDDDDDD, progressColor = 0xFFFF8C00;
    private boolean opera = false, showPointer = true;
    private float lastFraction = -1;
    private Device device;
    private Drawable pointerImg;
    private OnCircularSeekBarChangeListener listener;

    public interface OnCircularSeekBarChangeListener {
        void onProgressChanged(CircularSeekBar circularSeekBar, int progress, boolean fromUser, int circleNum);

        void onStartTrackingTouch(CircularSeekBar seekBar);

        void onStopTrackingTouch(CircularSeekBar circularSeekBar, int progress, boolean fromUser, int circleNum);
    }

    public CircularSeekBar(Context context) {
        super(context);
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    public void init(int width, int height, int stroke, String pointer) {
        this.width = width;
        this.height = height;
        if (stroke > 0) {
            this.stroke = stroke;
        }
        pointerImg = TextUtils.isEmpty(pointer) ? null : FileUtil.loadImgFromCache(device, pointer);
        invalidate();
    }

    public void setBkImg(String color) {
        bkColor = Color.parseColor(color);
        invalidate();
    }

    public void setStartAngle(int angle) { startAngle = angle; }

    public void setEndAngle(int angle) { endAngle = angle; }

    public void setMin(int min) { this.min = min; }

    public void setMax(int max) { this.max = max; }

    public int getMax() { return max; }

    public void setOpera(boolean opera) { this.opera = opera; }

    public void setShowPointer(boolean show) {
        showPointer = show;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = Math.max(min, Math.min(max, progress));
        invalidate();
    }

    public void setOnCircularSeekBarChangeListener(OnCircularSeekBarChangeListener listener) {
        this.listener = listener;
    }

    private int sweep() {
        int s = (endAngle - startAngle) % 360;
        return s <= 0 ? s + 360 : s;
    }

    private float fraction() {
        return max > min ? (progress - min) / (float) (max - min) : 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = width > 0 ? width : getWidth(), h = height > 0 ? height : getHeight();
        float cx = w / 2f, cy = h / 2f, r = Math.min(cx, cy) - stroke;
        rect.set(cx - r, cy - r, cx + r, cy + r);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(bkColor);
        canvas.drawArc(rect, startAngle, sweep(), false, paint);
        paint.setColor(isEnabled() ? progressColor : Color.GRAY);
        canvas.drawArc(rect, startAngle, sweep() * fraction(), false, paint);
        if (showPointer) {
            double rad = Math.toRadians(startAngle + sweep() * fraction());
            float px = cx + r * (float) Math.cos(rad), py = cy + r * (float) Math.sin(rad);
            if (pointerImg != null) {
                int half = stroke;
                pointerImg.setBounds((int) px - half, (int) py - half, (int) px + half, (int) py + half);
                pointerImg.draw(canvas);
            } else {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.WHITE);
                canvas.drawCircle(px, py, stroke * 0.8f, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!opera || !isEnabled()) {
            return false;
        }
        int w = width > 0 ? width : getWidth(), h = height > 0 ? height : getHeight();
        double angle = Math.toDegrees(Math.atan2(event.getY() - h / 2f, event.getX() - w / 2f));
        float along = (float) (((angle - startAngle) % 360 + 360) % 360);
        float fraction = Math.min(1, along / sweep());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastFraction = fraction;
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (sweep() == 360 && lastFraction >= 0) {
                    if (lastFraction > 0.75f && fraction < 0.25f) {
                        circleNum++;
                    } else if (lastFraction < 0.25f && fraction > 0.75f && circleNum > 1) {
                        circleNum--;
                    }
                }
                lastFraction = fraction;
                setProgress(min + Math.round(fraction * (max - min)));
                if (listener != null) {
                    listener.onProgressChanged(this, progress, true, circleNum);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastFraction = -1;
                if (listener != null) {
                    listener.onStopTrackingTouch(this, progress, true, circleNum);
                }
                break;
        }
        return true;
    }
}
