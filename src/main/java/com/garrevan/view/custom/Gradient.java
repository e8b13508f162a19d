/*
 * Fills the whole view with one color that animates along color stops as a value moves toward a
 * target. setColors and setValues give comma-separated colors and integer thresholds paired by
 * index; setValue clamps the target, sets the direction and a per-unit delay, then posts message 0
 * to the inner handler. Message 0 picks the segment between two thresholds, and message 1 steps
 * currentValue by step on delayed ticks and recolors. Each message hands control back to the other
 * until no segment is left. setHasDuration resets this shared state.
 */
package com.garrevan.view.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

public class Gradient extends View {
    private float mWidth;
    private float mHeight;
    private Paint mBackPaint;

    /**
     * Built without a Looper argument, so its messages run on the thread that constructed the
     * view; the view's setters write its fields directly.
     */
    private MyHandler mHandler;
    /**
     * 控制颜色渐变的变化梯度
     */
    private int step = 1;
    // 方向 true:增加 false:减少
    private boolean flag = true;
    // true：外部设置了颜色值
    private boolean colorFlag = false;
    // true：外部设置了 属性值
    private boolean valueFlag = false;

    private String colors;

    public Gradient(Context context) {
        super(context);
        initPaints();
    }

    public Gradient(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public Gradient(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
    }

    private void initPaints() {
        mBackPaint = new Paint();
        mBackPaint.setAntiAlias(true);

        mHandler = new MyHandler();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The size comes from the laid-out view, so the fill covers the width and height the view
        // actually has.
        mWidth = getWidth();
        mHeight = getHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawBackground(canvas);
    }

    private void drawBackground(Canvas canvas) {
        mBackPaint.setStyle(Paint.Style.FILL);
        canvas.drawRect(0, 0, mWidth, mHeight, mBackPaint);
    }

    /**
     * Raising colorFlag makes the next message 0 recolor at currentValue with the new palette, and
     * lets setValue spot a repeated target.
     */
    public void setColors(String color) {
        colors = color;
        mHandler.colorArray = colors.split(",");

        colorFlag = true;
    }

    /**
     * Entry i is the threshold where colorArray[i] applies, and the last entry caps every target
     * given to setValue.
     */
    public void setValues(String values) {
        mHandler.valueArray = values.split(",");
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    /**
     * With flag false the first color is shown at once and nothing animates. The animated path
     * splits colors and parses thresholds, so setColors and setValues must run first, and duration
     * is whole seconds as a numeric string.
     */
    public void setValue(float value, String duration, boolean flag) {
        if (!flag) {
            if (mHandler.colorArray.length > 0) {
                mBackPaint.setColor(Color.parseColor(mHandler.colorArray[0]));
                postInvalidate();
            }
        } else {
            // Example: thresholds 0,50,100 turn a target of 130 into 100.
            if (value >= Integer.parseInt(mHandler.valueArray[mHandler.valueArray.length - 1])) {
                value = Integer.parseInt(mHandler.valueArray[mHandler.valueArray.length - 1]);
            }
            // Same nonzero target right after setColors: message 0 repaints in place instead of
            // stepping.
            if (value == mHandler.currentValue && colorFlag && value != 0) {
                valueFlag = true;
            }
            mHandler.colorArray = colors.split(",");
            if (mHandler.currentValue < value) {
                this.flag = true;
            } else if (mHandler.currentValue > value) {
                this.flag = false;
            }
            if (value == 0) {
                mHandler.value = (int) value;

            } else if (mHandler.valueArray.length >= 1 && value >= Integer.parseInt(mHandler.valueArray[mHandler.valueArray.length - 1])) {
                mHandler.value = Integer.parseInt(mHandler.valueArray[mHandler.valueArray.length - 1]);
            } else {
                mHandler.value = (int) value;
            }
            // A last threshold of 0 counts as 1 so the division below is never by zero.
            int lastValue = Integer.parseInt(mHandler.valueArray[mHandler.valueArray.length - 1]);
            if (lastValue == 0) {
                lastValue = 1;
            }
            // Per-unit delay in milliseconds: duration "2" with last threshold 100 gives 2000 /
            // 100 = 20 ms, so a full sweep at step 1 takes about two seconds.
            mHandler.duration =Integer.parseInt(duration)*1000/lastValue;
            // A pending message 1 is not removed, so a running tick loop carries on with the new
            // target and direction.
            mHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Only the string true, ignoring case, acts: pending messages are dropped, each int field of
     * the handler returns to 0 and the first color is painted.
     */
    public void setHasDuration(String hasDuration) {
        if (Boolean.parseBoolean(hasDuration)) {
            mHandler.removeMessages(0);
            mHandler.removeMessages(1);
            mHandler.currentColor = 0;
            mHandler.m = 0;
            mHandler.value = 0;
            mHandler.currentValue = 0;
            mHandler.endColor = 0;
            mHandler.startColor = 0;
            mHandler.endValue = 0;
            if (mHandler.colorArray.length > 0) {
                mBackPaint.setColor(Color.parseColor(mHandler.colorArray[0]));
                postInvalidate();
            }
        }
    }

    /**
     * Message 0 picks the next segment and its colors; message 1 is the timed tick. m indexes the
     * segment whose lower threshold is valueArray[m] and whose start color is colorArray[m].
     */
    private class MyHandler extends Handler {
        // 间隔多长时间刷新颜色

        private long duration = 20;

        String[] colorArray;
        String[] valueArray;
        // 最终的值
        int value = 0;
        // 临时记录切换的颜色值
        int m = 0;
        // 当前的值
        int currentValue = 0;
        // 当前的颜色值
        int currentColor = 0;
        // 开始的颜色
        int startColor = 0;
        // 结束的颜色
        int endColor = 0;
        // 结束的时候的值
        int endValue = 0;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int i = msg.what;
            switch (i) {
                case 0:
                    // 控制颜色直接变化
                    if (value == 0 && currentValue == 0) {
                        // Target and current both 0: show the first color and start no ticks.
                        currentColor = Color.parseColor(colorArray[0]);
                        mBackPaint.setColor(currentColor);
                        postInvalidate();
                        break;
                    }
                    if (valueFlag) {
                        if (value >= Integer.parseInt(valueArray[valueArray.length - 1])) {
                            currentColor = Color.parseColor(colorArray[colorArray.length - 1]);
                        } else if (m < valueArray.length - 1) {
                            currentColor = computeGradientColor(Color.parseColor(colorArray[m]), Color.parseColor(colorArray[m + 1]),
                                    Math.abs(value - Integer.parseInt(valueArray[m])), Integer.parseInt(valueArray[m + 1]), Integer.parseInt(valueArray[m]));
                        } else {
                            currentColor = Color.parseColor(colorArray[0]);
                        }
                        valueFlag = false;
                        mBackPaint.setColor(currentColor);
                        postInvalidate();
                        break;
                    }
                    // Palette changed: recolor once at currentValue inside segment m.
                    if (colorFlag) {
                        if (m > -1 && m < colorArray.length - 1) {
                            currentColor = computeGradientColor(Color.parseColor(colorArray[m]), Color.parseColor(colorArray[m + 1]),
                                    Math.abs(currentValue - Integer.parseInt(valueArray[m])), Integer.parseInt(valueArray[m + 1]), Integer.parseInt(valueArray[m]));
                        }
                        colorFlag = false;
                    }
                    if (flag) {
                        if (m < valueArray.length - 1 && currentValue <= Integer.parseInt(valueArray[m + 1])
                                && currentValue < value) {
                            endValue = Integer.parseInt(valueArray[m + 1]);
                            // currentColor 0 is the reset state, so the segment runs from the
                            // first to the second color, which needs at least two colors.
                            if (currentColor == 0) {
                                currentColor = Color.parseColor(colorArray[0]);
                                startColor = currentColor;
                                endColor = Color.parseColor(colorArray[1]);
                            } else {

                                startColor = currentColor;
                                if (m < colorArray.length - 1) {
                                    endColor = Color.parseColor(colorArray[m + 1]);
                                } else {
                                    endColor = Color.parseColor(colorArray[colorArray.length - 1]);
                                }
                            }
                            mHandler.sendEmptyMessage(1);

                        } else {
                            // Nothing left to climb: an overshoot from a step above 1 is pulled
                            // back, e.g. currentValue 11 with target 10 becomes 10.
                            if (currentValue > value) {
                                currentValue = value;
                            }
                        }
                    } else {
                        // Falling: tick toward valueArray[m] and colorArray[m], the lower end of
                        // segment m.
                        if (m > -1 && currentValue >= Integer.parseInt(valueArray[m]) && currentValue > value) {
                            if (m < colorArray.length) {
                                endValue = Integer.parseInt(valueArray[m]);
                                startColor = currentColor;
                                endColor = Color.parseColor(colorArray[m]);
                                mHandler.sendEmptyMessage(1);
                            }
                        } else {
                            if (currentValue < value) {
                                currentValue = value;
                            }
                        }
                    }
                    break;
                case 1:
                    if (flag) {
                        if (currentValue < endValue && currentValue < value) {
                            startColor = currentColor;
                            // Each tick moves step / |endValue - currentValue| of the remaining
                            // color distance, so the end color arrives together with the end
                            // value: 4 units left at step 1 moves 1/4, then 1/3, 1/2 and finally
                            // all of it.
                            currentColor = computeGradientColor(startColor, endColor, step, endValue, currentValue);
                            mBackPaint.setColor(currentColor);
                            currentValue += step;
                            sendEmptyMessageDelayed(1, duration);
                            postInvalidate();
                        } else {
                            // Crossing the upper threshold moves m into the next segment before
                            // message 0 plans again.
                            if (m < valueArray.length - 1 && currentValue >= Integer.parseInt(valueArray[m + 1])) {
                                m = m + 1;
                            }
                            mHandler.sendEmptyMessage(0);
                        }
                    } else {
                        if (currentValue > endValue && currentValue > value) {
                            startColor = currentColor;
                            currentColor = computeGradientColor(startColor, endColor, step, endValue, currentValue);
                            mBackPaint.setColor(currentColor);
                            currentValue -= step;
                            sendEmptyMessageDelayed(1, duration);
                            postInvalidate();
                        } else {
                            // Once m reaches -1, message 0 no longer schedules falling ticks.
                            if (m > -1 && currentValue <= Integer.parseInt(valueArray[m])) {
                                m = m - 1;
                            }
                            mHandler.sendEmptyMessage(0);
                        }
                    }
                    break;
            }
        }

        /**
         * Linear blend per channel: color1 plus (color2 - color1) times percent / |maxPercent -
         * minPercent|. Example: red 0 to 200 with percent 1 over a span of 10 gives 20. Equal
         * bounds return color2 unchanged.
         */
        private int computeGradientColor(int color1, int color2, float percent, float maxPercent, int minPercent) {
            if (maxPercent != minPercent) {
                int rValue = (int) (Color.red(color1) + (Color.red(color2) - Color.red(color1)) * percent / Math.abs(maxPercent - minPercent));
                int gValue = (int) (Color.green(color1) + (Color.green(color2) - Color.green(color1)) * percent / Math.abs(maxPercent - minPercent));
                int bValue = (int) (Color.blue(color1) + (Color.blue(color2) - Color.blue(color1)) * percent / Math.abs(maxPercent - minPercent));
                color2 = Color.rgb(rValue, gValue, bValue);
            }
            return color2;
        }
    }
}
