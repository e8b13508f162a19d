package com.garrevan.view.custom;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import java.util.Locale;

/**
 * Shows the time left until a deadline, as mm:ss (HH:mm:ss from one hour up), ticking each second
 * once started; at the deadline it stops at 00:00 and tells its listener.
 */
public class CountDownDigitalClock extends TextView {
    private long deadtime;
    private boolean running = false;
    private DeadtimeListener deadtimeListener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public interface DeadtimeListener {
        void onTimeEnd();
    }

    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            if (showLeft() <= 0) {
                running = false;
                if (deadtimeListener != null) {
                    deadtimeListener.onTimeEnd();
                }
            } else {
                handler.postDelayed(this, 1000);
            }
        }
    };

    public CountDownDigitalClock(Context context) {
        super(context);
    }

    public void setDeadtime(long deadtime) {
        this.deadtime = deadtime;
        showLeft();
    }

    public void setDeadtimeListener(DeadtimeListener deadtimeListener) {
        this.deadtimeListener = deadtimeListener;
    }

    public void start() {
        handler.removeCallbacks(ticker);
        running = true;
        handler.post(ticker);
    }

    private long showLeft() {
        long left = Math.max(0, (deadtime - System.currentTimeMillis() + 999) / 1000);
        long h = left / 3600, m = left % 3600 / 60, s = left % 60;
        setText(h > 0 ? String.format(Locale.US, "%02d:%02d:%02d", h, m, s)
                : String.format(Locale.US, "%02d:%02d", m, s));
        return left;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        running = false;
        handler.removeCallbacks(ticker);
    }
}
