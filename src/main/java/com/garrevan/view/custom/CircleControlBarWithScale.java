/*
 * Draws an arc-shaped slider made of radial tick lines: background ticks cover the whole sweep,
 * and ticks up to the current value are coloured from a gradient table. The current value is
 * written as text just outside the ring, and an optional thumb bitmap is drawn at the end of the
 * coloured ticks. onMeasure computes the centre, the radius, the start-point A and the text
 * metrics that onDraw and the touch code read, so a measure pass must come before drawing or touch
 * handling. Touches are turned into a clockwise angle from A by calcAngle, mapped to a value by
 * calcProgress, reported to the listener, and redrawn. Most setters only store a field, so callers
 * follow them with refreshView or setCurrData to see the change.
 */
package com.garrevan.view.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.garrevan.base.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 带刻度的圆弧滑动控件
 */
public class CircleControlBarWithScale extends View {

    /**
     * Log tag used by the touch and angle code.
     */
    String TAG = CircleControlBarWithScale.class.getSimpleName();
    /**
     * 距画布四周距离
     */
    private float mMargin = 80;
    /**
     * 控件的宽高
     */
    private float mWidth;
    private float mHeight;
    /**
     * 圆心x,y 坐标
     */
    private float mXCircle;
    private float mYCircle;
    /**
     * 刻度圆弧的宽度
     */
    private float mProgressWidth = 50;
    /**
     * 背景圆弧的宽度
     */
    private float mOutArcWidth = 75;
    /**
     * 进度圆弧的宽度
     */
    private float mRenderArcWidth = 90;
    /**
     * 进度颜色 #ffffff
     */
    private String mOnColor = "#ff0000,#6699ff,#00ff33";
    /**
     * Working colours that initPaintColor overwrites on every call, so values assigned here are
     * replaced before they are used.
     */
    private String startColor = "#ffffff";
    private String endColor = "#ff0000";
    /**
     * 渐变色的百分比支持
     */
    private float[] colorPercent = new float[]{
            1};
    /**
     * 待进度颜色 #ffffff
     */
    private String mOffColor = "#ffffff";

    private Paint mOnPaint;
    private Paint mOffPaint;
    private Paint mBackPaint;
    /**
     * Three parallel lists holding one red, green and blue entry per tick; initPaintColor fills
     * all three to the same length, and drawProgress reads index m from each.
     */
    private List<Integer> redArray;
    private List<Integer> greenArray;
    private List<Integer> blueArray;
    /**
     * 背底底色
     */
    private int mBackColor = Color.parseColor("#ffffff");
    /**
     * 背景圈颜色
     */
    private String mOutArcColor = "#ffffff";
    /**
     * 进度圈颜色 86FFFFFF
     */
    private String mRenderArcColor = "#86FFFFFF";
    /**
     * 起始角度,扫过的角度
     */
    private int mStartAngle = 135;
    /**
     * Angles are in degrees and grow clockwise on screen because the y axis points down: 135 is
     * lower-left, and 135 + 270 = 405, which is lower-right, leaving the gap at the bottom.
     */
    private int mSweepAngle = 270;

    /**
     * 相邻刻度线之间的角度
     */
    private int mPerAngle = 3;
    /**
     * 刻度线的宽度
     */
    private float mPerWidth = 8;
    /**
     * 圆的最大值--->设置其最大度数
     */
    private float mMax = 90;
    /**
     * Together with mMax this sets the value range mapped onto the sweep, so mMax and mMin must
     * differ; drawProgress and calcProgress divide by mMax - mMin or multiply by it.
     */
    private float mMin = 20;
    /**
     * 当前度数
     */
    private int mData = 60;
    /**
     * 背景bitmap
     */
    private Bitmap mBackBitmap;

    private RectF mBackRecF;
    /**
     * 外部圆环半径
     */
    private float mOutRadius;

    /**
     * When false, only the background ticks are drawn, with no gradient, value text or thumb.
     */
    private boolean showProgress = true;

    /**
     * Off by default, so drawBackground is skipped unless setShowBackground(true) is called.
     */
    private boolean showBackground = false;

    /**
     * The two shorter constructors chain to this one, so initPaints runs exactly once per
     * instance.
     */
    public CircleControlBarWithScale(Context context, AttributeSet attrs,
                                     int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
    }

    public CircleControlBarWithScale(Context context) {
        this(context, null);
    }

    public CircleControlBarWithScale(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    /**
     * Creates the paints, rects and colour lists before any measure or draw. textHeight set here
     * is a provisional width of "0" and is replaced by a real text-bounds height in onMeasure.
     */
    private void initPaints() {
        mBackPaint = new Paint();
        mBackPaint.setAntiAlias(true);
        mOnPaint = new Paint();
        mOnPaint.setAntiAlias(true);
        mOffPaint = new Paint();
        mOffPaint.setAntiAlias(true);
        mBackRecF = new RectF();
        redArray = new ArrayList<Integer>();
        greenArray = new ArrayList<Integer>();
        blueArray = new ArrayList<Integer>();

        mThumbRecF = new RectF();
        mTextPaint = new Paint();
        mTextPaint.setColor(Color.parseColor(textColor));
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        mTextPaint.setTextSize(textSize);
        textHeight = mTextPaint.measureText("0");
        mRectText = new Rect();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Sizes come from the measured size, so MATCH_PARENT and WRAP_CONTENT give real pixels.
        mWidth = getMeasuredWidth();
        mHeight = getMeasuredHeight();
        mXCircle = mWidth / 2;
        mYCircle = mHeight / 2;

        Ox = mWidth / 2;
        Oy = mHeight / 2;

        // The radius is half of the smaller side, so the ring fits a non-square view; a 600x400
        // view gives 200.
        if (mWidth > mHeight) {
            mOutRadius = mHeight / 2;
        } else {
            mOutRadius = mWidth / 2;
        }


        // A is the point at the start angle on the outer tick radius; calcAngle measures every
        // touch from the line O to A.
        Ax = getXOnCircle(mXCircle, mYCircle, mOutRadius - mMargin, mStartAngle);
        Ay = getYOnCircle(mXCircle, mYCircle, mOutRadius - mMargin, mStartAngle);
        // OA is that same outer tick radius, so the length of the vector from O to A equals OA.
        OA = mOutRadius - mMargin;
        mRectText = new Rect();
        // Without this, string concatenation with a null unit would print the text "null" after
        // the value.
        if (unit == null) {
            unit = "";
        }

        // textWidth and textHeight are measured for the value and unit as they stand now;
        // drawProgress reuses them until the next measure pass.
        mTextPaint.getTextBounds(mData + unit, 0, (mData + unit).length(), mRectText);
        textWidth = mRectText.width();
        textHeight = mRectText.height();
        // The text radius lies mTextMargin outside the tick ring. With a 600-pixel square and the
        // defaults, ticks run from radius 220 in to 170, and the text sits at 260.
        textCircleRidus = mOutRadius - mMargin + mTextMargin;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The background is painted first so the ticks are drawn on top of it.
        super.onDraw(canvas);
        //绘制圆弧背景
        if (showBackground) {
            drawBackground(canvas);
        }
        //绘制progress的进度
        drawProgress(canvas);
    }




    /**
     * 绘制背景
     */
    private void drawBackground(Canvas canvas) {
        // A set bitmap is stretched over the whole view; otherwise the view is filled with
        // mBackColor.
        mBackPaint.setStyle(Paint.Style.FILL);
        mBackRecF.set(0, 0, mWidth, mHeight);
        if (mBackBitmap != null) {
            canvas.drawBitmap(mBackBitmap, null, mBackRecF, mBackPaint);
        } else {
            mBackPaint.setColor(mBackColor);
            canvas.drawRect(0, 0, mWidth, mHeight, mBackPaint);
        }

    }

    private void drawProgress(Canvas canvas) {

        // 用于定义的圆弧的形状和大小的界限
        mBackRecF.set(mOutArcWidth / 2 + mMargin, mOutArcWidth / 2 + mMargin,
                mWidth - mOutArcWidth / 2 - mMargin, mHeight
                        - mOutArcWidth / 2 - mMargin);
        // x0 and y0 outlive both loops: after them they hold the outer end of the last tick drawn,
        // and the text and thumb are placed from that point.
        float x0 = 0, y0 = 0, x00 = 0, y00 = 0;
        // 间隔的刻度条
        int tempAngle = (int) Math.abs((mData - mMin) * mSweepAngle
                / (mMax - mMin));// 目前的进度
        // Ticks start 2 degrees past the start angle and are mPerAngle degrees apart, so defaults
        // give 2, 5, ..., 269: 90 ticks.
        int i = 2;
        float x1, y1;
        // Each tick is a radial line from radius mOutRadius - mMargin inward by mProgressWidth,
        // drawn in the off colour across the whole sweep.
        for (i = 2; i < mSweepAngle; i = i + mPerAngle) {
            x0 = getXOnCircle(mXCircle, mYCircle, mOutRadius - mMargin, mStartAngle + i);
            y0 = getYOnCircle(mXCircle, mYCircle, mOutRadius - mMargin, mStartAngle + i);
            x00 = getXOnCircle(mXCircle, mYCircle, mOutRadius - mMargin - mProgressWidth, mStartAngle + i);
            y00 = getYOnCircle(mXCircle, mYCircle, mOutRadius - mMargin - mProgressWidth, mStartAngle + i);
            mOffPaint.setStrokeWidth(mPerWidth);
            mOffPaint.setColor(Color.parseColor(mOffColor));
            canvas.drawLine(x0, y0, x00, y00, mOffPaint);
        }
        // At the minimum value the point is reset to the start of the arc, so the thumb sits at
        // the arc's start.
        if (mData == mMin) {
            x0 = getXOnCircle(mXCircle, mYCircle, mOutRadius - mMargin, mStartAngle);
            y0 = getYOnCircle(mXCircle, mYCircle, mOutRadius - mMargin, mStartAngle);
        }

        if (showProgress) {
            // 绘制渲染圆弧
            if (tempAngle > 2) {
                // The table gets one entry per tick of the full sweep, e.g. rgbArraySize(2, 270,
                // 3) = 90, so the gradient is fixed to the arc rather than stretched over the
                // current progress. It is built only when tempAngle > 2, because below that no
                // coloured tick is drawn.
                int arraySize = rgbArraySize(2, mSweepAngle, mPerAngle);//获取RGB的列表总数
                initPaintColor(arraySize);
            }
            int m = 0;
            // Overdraws the leading ticks in gradient colours; m counts them, so with defaults
            // tempAngle (60 - 20) * 270 / 70 = 154 gives ticks 2..152, colours 0..50.
            for (i = 2; i < tempAngle; i = i + mPerAngle) {
                x0 = getXOnCircle(mXCircle, mYCircle, mOutRadius - mMargin, mStartAngle + i);
                y0 = getYOnCircle(mXCircle, mYCircle, mOutRadius - mMargin, mStartAngle + i);
                x00 = getXOnCircle(mXCircle, mYCircle, mOutRadius - mMargin - mProgressWidth, mStartAngle + i);
                y00 = getYOnCircle(mXCircle, mYCircle, mOutRadius - mMargin - mProgressWidth, mStartAngle + i);
                mOnPaint.setARGB(255, redArray.get(m), greenArray.get(m), blueArray.get(m));
                mOnPaint.setStrokeWidth(mPerWidth);
                canvas.drawLine(x0, y0, x00, y00, mOnPaint);
                m++;

            }
            // The value text is anchored on the text radius at the exact progress angle, not at
            // the last tick.
            x1 = getXOnCircle(mXCircle, mYCircle, textCircleRidus, mStartAngle + tempAngle);
            y1 = getYOnCircle(mXCircle, mYCircle, textCircleRidus, mStartAngle + tempAngle);
            // On the right half, left-aligned text starts at x1 and grows outward; on the left
            // half it starts textWidth earlier so it also grows away from the ring.
            if (x0 > Ox) {
                if (y1 > Oy){
                    // In the lower half the baseline moves down so the text clears the ring; in
                    // the upper half it moves up.
                    canvas.drawText(mData + unit, x1, textHeight / 2 + y1, mTextPaint);
                }else {
                    canvas.drawText(mData + unit, x1, y1 - textHeight / 2, mTextPaint);
                }
                //处理滑块的旋转
                if (mThumbBitmap != null) {
                    canvas.save();
                    // The bitmap is drawn with its origin at the tick point; the matrix turns it
                    // by start + progress - 405 degrees, e.g. 135 + 154 - 405 = -116, then scales
                    // it.
                    mThumbMatrix = new Matrix();
                    canvas.translate(x0, y0);
                    mThumbMatrix.preRotate((mStartAngle + tempAngle-360-45));
                    // thumbWidth is a float, so this divides as floats; a 140-pixel bitmap with
                    // width 70 gives 0.5.
                    float scaleWidth = thumbWidth / mThumbBitmap.getWidth();
                    float scaleHeight = thumbHeight / mThumbBitmap.getHeight();
                    mThumbMatrix.postScale(scaleWidth, scaleHeight);
                    canvas.drawBitmap(mThumbBitmap, mThumbMatrix, mOffPaint);
                    canvas.restore();
                }
            } else {
                if (y1 > Oy){
                    // Left-half text is shifted by its full width, and in the lower half down by
                    // its full height.
                    canvas.drawText(mData + unit, x1 - textWidth, textHeight + y1, mTextPaint);
                }else {
                    canvas.drawText(mData + unit, x1 - textWidth, y1, mTextPaint);
                }

                if (mThumbBitmap != null) {
                    canvas.save();
                    mThumbMatrix = new Matrix();
                    canvas.translate(x0, y0);
                    mThumbMatrix.preRotate((mStartAngle + tempAngle-360 - 45));
                    float scaleWidth = thumbWidth / mThumbBitmap.getWidth();
                    float scaleHeight = thumbHeight / mThumbBitmap.getHeight();
                    mThumbMatrix.postScale(scaleWidth, scaleHeight);
                    canvas.drawBitmap(mThumbBitmap, mThumbMatrix, mOffPaint);
                    canvas.restore();
                }
            }
            // The value text keeps the colour last set through setTextColor.
            mTextPaint.setColor(Color.parseColor(textColor));
        }

    }

    /**
     * Most setters change fields without redrawing; call this afterwards to repaint.
     */
    public void refreshView() {
        invalidate();
    }

    // 已知圆心与圆的半径,计算指定角度的坐标

    /**
     * x0---圆点的X轴 y0---圆点的Y轴 radius---半径 angle---角度
     */
    private float getXOnCircle(float x0, float y0, float radius, float angle) {
        double x;
        // Degrees are converted to radians; with y growing downward, larger angles move clockwise
        // on screen.
        x = x0 + radius * (Math.cos(angle * Math.PI / 180));
        // 顺时针旋转为角度增大方向
        return (float) x;
    }

    private float getYOnCircle(float x0, float y0, float radius, float angle) {
        double y;
        // Same conversion as getXOnCircle, for the y coordinate.
        y = y0 + radius * (Math.sin(angle * Math.PI / 180));
        // 顺时针旋转为角度增大方向
        return (float) y;
    }


    /**
     * Fills the three colour lists with size entries. Colours in mOnColor are comma-separated
     * "#RRGGBB" strings read as hex pairs at offsets 1, 3 and 5. size, and each segment size, must
     * be positive, since the colour difference is divided by it.
     */
    public void initPaintColor(int size) throws NullPointerException,
            IndexOutOfBoundsException {
        // The lists are cleared first, so repeated draws rebuild them instead of appending.
        String[] colorArray = mOnColor.split(",");
        redArray.clear();
        greenArray.clear();
        blueArray.clear();
        //仅仅一种颜色的时候
        if (colorArray.length <= 1) {
            // With one colour, start and end match, so every step is 0 and all size entries are
            // that colour.
            startColor = mOnColor;
            endColor = mOnColor;

            // 颜色转换
            int startRedValue = Integer.parseInt(
                    startColor.substring(1, 3), 16);
            int startGreenValue = Integer.parseInt(startColor.substring(3, 5),
                    16);
            int startBlueValue = Integer.parseInt(startColor.substring(5, 7),
                    16);
            int endRedValue = Integer.parseInt(
                    endColor.substring(1, 3), 16);
            int endGreenValue = Integer.parseInt(endColor.substring(3, 5),
                    16);
            int endBlueValue = Integer.parseInt(endColor.substring(5, 7),
                    16);
            // 当前区间RGB的变化量
            int redSub = endRedValue - startRedValue;
            int greenSub = endGreenValue - startGreenValue;
            int blueSub = endBlueValue - startBlueValue;
            // 取出RGB的变化步长
            int avg_red = redSub / size;
            // Integer division truncates toward zero, so the last entry start + step * (size - 1)
            // may stop short of the end colour.
            int avg_green = greenSub / size;
            int avg_blue = blueSub / size;
            // Entry i is start + step * i, clamped to 0..255 below.
            for (int i = 0; i < size; i++) {
                // 注意,这里第一次运算之前的RGB值是起始RGB值
                // 这里实际上是作了填充一个列表的操作
                // 这里变化的是start值,end值始终不变
                int red = startRedValue + avg_red * i;
                int green = startGreenValue + avg_green * i;
                int blue = startBlueValue + avg_blue * i;

                // 去掉越界的颜色
                if (red > 255) {
                    red = 255;
                }
                if (green > 255) {
                    green = 255;
                }
                if (blue > 255) {
                    blue = 255;
                }
                if (red < 0) {
                    red = 0;
                }
                if (green < 0) {
                    green = 0;
                }
                if (blue < 0) {
                    blue = 0;
                }

                redArray.add(red);
                greenArray.add(green);
                blueArray.add(blue);
            }
        } else {
            //多种颜色的时候
            boolean isEqualDevision = false;//均分
            // Multiple colours give len - 1 segments. startColor is set once here, so every
            // segment begins at the first listed colour and runs toward mcolor[i].
            String[] mcolor = mOnColor.split(",");
            startColor = mcolor[0];
            // Percentages are used only when there is exactly one weight per segment; any other
            // count falls back to equal parts.
            if (colorPercent.length + 1 != mcolor.length) {
                isEqualDevision = true;
            }
            int size2;
            float sum = 0;
            // Equal division needs no total, so sum stays 0 in that case.
            if (!isEqualDevision) {
                for (int i = 0; i < colorPercent.length; i++) {
                    // sum is a float, so each weight's fraction is kept. Whole
                    // weights 1,2 give a sum of 3 and segments of 30 and 60 out of 90.
                    sum += colorPercent[i];
                }
            }
            for (int i = 1; i < mcolor.length; i++) {
                endColor = mcolor[i];
                //平分的时候
                if (isEqualDevision) {
                    // The default three colours over 90 entries give (int)(0.5 * 90) = 45 for the
                    // first segment.
                    size2 = (int) ((1.0F / (mcolor.length - 1)) * size);
                }
                //按百分比分配的时候
                else {
                    // Each segment's share is its weight over the weight total, truncated to an
                    // int.
                    size2 = (int) (colorPercent[i - 1] / sum * size);
                }
                // The last segment takes the remaining entries so the lists hold size colours.
                if (i == mcolor.length - 1) {
                    // In the default case the second segment gets 90 - 45 = 45, so rounding losses
                    // are absorbed here.
                    size2 = size - redArray.size();
                }
                // 颜色转换
                int startRedValue = Integer.parseInt(
                        startColor.substring(1, 3), 16);
                int startGreenValue = Integer.parseInt(startColor.substring(3, 5),
                        16);
                int startBlueValue = Integer.parseInt(startColor.substring(5, 7),
                        16);
                int endRedValue = Integer.parseInt(
                        endColor.substring(1, 3), 16);
                int endGreenValue = Integer.parseInt(endColor.substring(3, 5),
                        16);
                int endBlueValue = Integer.parseInt(endColor.substring(5, 7),
                        16);
                // 当前区间RGB的变化量
                int redSub = endRedValue - startRedValue;
                int greenSub = endGreenValue - startGreenValue;
                int blueSub = endBlueValue - startBlueValue;
                // 取出RGB的变化步长
                int avg_red = redSub / size2;
                // 注意,这里是直接取了redSub除以了总数,然后取整处理
                int avg_green = greenSub / size2;
                // Each segment interpolates with its own size2 rather than the total.
                int avg_blue = blueSub / size2;
                // Entries are appended after the previous segment's, so list order follows the arc
                // from its start.
                for (int j = 0; j < size2; j++) {
                    // 注意,这里第一次运算之前的RGB值是起始RGB值
                    // 这里实际上是作了填充一个列表的操作
                    // 这里变化的是start值,end值始终不变
                    int red = startRedValue + avg_red * j;
                    int green = startGreenValue + avg_green * j;
                    int blue = startBlueValue + avg_blue * j;

                    // 去掉越界的颜色
                    if (red > 255) {
                        red = 255;
                    }
                    if (green > 255) {
                        green = 255;
                    }
                    if (blue > 255) {
                        blue = 255;
                    }
                    if (red < 0) {
                        red = 0;
                    }
                    if (green < 0) {
                        green = 0;
                    }
                    if (blue < 0) {
                        blue = 0;
                    }

                    redArray.add(red);
                    greenArray.add(green);
                    blueArray.add(blue);
                }
            }
        }
    }

    /**
     * @param first 起始的角度
     * @param last  结束的角度
     * @param perWdith 每份的角度大小
     * @return 返回total/step,注意当不能整除时,返回结果+1
     */
    public int rgbArraySize(int first, int last, int perWdith) {
        int n = 0;
        // A step of 0 yields 0 instead of dividing by zero.
        if (perWdith != 0) {
            n = (last - first) / perWdith;
            // A remainder adds one more entry, matching the tick loops: (270 - 2) / 3 = 89
            // remainder 1 gives 90.
            if ((last - first) % perWdith != 0) {
                n = n + 1;
            }
        }
        return n;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Disabling also stops touch handling, and enabling restores it.
        super.setEnabled(enabled);
        if (enabled) {
            setTouchable(true);
        } else {
            setTouchable(false);
        }
    }

    /**
     * Checked first in onTouchEvent; setEnabled keeps it in step with the enabled state.
     */
    private boolean touchable = true;

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false here consumes nothing, so the events go to other views.
        if (!touchable) {
            return false;
        }
        // The superclass result is ignored; the method always returns true, so the view receives
        // the rest of the gesture.
        super.onTouchEvent(event);


        final float x = event.getX();
        final float y = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // Stops a scrolling parent from taking over the drag; it is released on up or
                // cancel. A press only reports the current value without changing it.
                getParent().requestDisallowInterceptTouchEvent(true);
                if(listener!=null){
                    listener.onStartTrackingTouch(CircleControlBarWithScale.this,mData);
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                getParent().requestDisallowInterceptTouchEvent(true);
                // Each move recomputes mData from the finger position before the listener hears of
                // it.
                calcProgress(x, y);
                if(listener!=null){
                    listener.onProgressChanged(CircleControlBarWithScale.this,mData);
                }
                invalidate();
                break;
            }
            // A cancelled gesture keeps the last value from the move events rather than
            // recomputing it.
            case MotionEvent.ACTION_CANCEL: {
                getParent().requestDisallowInterceptTouchEvent(false);
                if(listener!=null){
                    listener.onStopTrackingTouch(CircleControlBarWithScale.this,mData);
                }
                invalidate();
                break;
            }
            case MotionEvent.ACTION_UP: {
                getParent().requestDisallowInterceptTouchEvent(false);
                // The lift position is applied once more, so a tap on the arc also sets the value.
                calcProgress(x, y);
                if(listener!=null){
                    listener.onStopTrackingTouch(CircleControlBarWithScale.this,mData);
                }
                invalidate();
                break;
            }
        }
        return true;
    }

    private void calcProgress(float x, float y) {

        // The angle is in radians, measured clockwise from A, in the range 0 to 2 pi.
        double angle = calcAngle(x, y);
        Log.i(TAG, "angle:" + angle);
        // Degrees past the start are scaled onto the value range: 135 degrees gives 135 * 70 / 270
        // + 20 = 55 with the defaults.
        float temp = (float) (180 * angle * (mMax - mMin) / (Math.PI * mSweepAngle)) + mMin;
        Log.i(TAG, "temp：" + temp);


        // 考虑到手机屏幕的范围有限,可能出现圆弧两端无法触摸的问题,在这里拓展其范围,让圆弧两端都可以滑动到
        if ((temp > (mMin - 0.01 * (mMax - mMin))) && (temp < mMax + 0.01 * (mMax - mMin))) {
            // The cast truncates toward zero, so 55.9 becomes 55.
            mData = (int) temp;
        }
        Log.i(TAG, "当前值：" + mData + "，当前角度：" + 180 * angle / Math.PI);

    }

    /**
     * At most one listener; null means no callbacks.
     */
    public OnCircleProgressChangeListener listener;

    public void setOnCircleProgressChangeListener(OnCircleProgressChangeListener listener) {
        this.listener = listener;
    }

    /**
     * All three callbacks pass the bar and its current integer value.
     */
    public interface OnCircleProgressChangeListener {

        // 开始滑动
        void onStartTrackingTouch(CircleControlBarWithScale bar, int progress);

        // 正在滑动
        void onProgressChanged(CircleControlBarWithScale bar, int progress);

        // 停止滑动
        void onStopTrackingTouch(CircleControlBarWithScale bar, int progress);
    }

    /**
     * 起点坐标
     */
    float Ax, Ay;
    /**
     * 中心点坐标
     */
    float Ox, Oy;

    /**
     * 圆的半径
     */
    float OA;
    /**
     * Set by calcAngle as a side effect on each call.
     */
    boolean isUnderLine;

    /**
     * 判断点B是否在直线OA的下方
     */
    private boolean isUnderLine(float Bx, float By) {
        boolean isUnderLine;
        // This is the 2D cross product of B - O and A - O, which equals |OA|·|OB|·sin(a - b) for
        // angles a of A and b of B. It is positive when B lies between 180 and 360 degrees
        // clockwise of A.
        float value = (Bx - Ox) * (Ay - Oy) - (Ax - Ox) * (By - Oy);
        if (value > 0) {
            isUnderLine = true;
        } else {
            isUnderLine = false;
        }
        Log.i(TAG, "isUnderLine:" + isUnderLine);
        return isUnderLine;
    }

    /**
     * Returns the clockwise angle from A to B around O.
     */
    private double calcAngle(float Bx, float By) {

        isUnderLine = isUnderLine(Bx, By);

        // The dot product divided by both lengths gives the cosine of the angle between O to A and
        // O to B.
        float value = (Ax - Ox) * (Bx - Ox) + (Ay - Oy) * (By - Oy);
        double angelValue;

        double pow1 = Math.pow(Bx - Ox, 2);
        double pow2 = Math.pow(By - Oy, 2);
        double pow3 = Math.sqrt(Math.pow(Bx - Ox, 2) + Math.pow(By - Oy, 2));

        double value2 = value / (OA * Math.sqrt(pow1 + pow2));
        Log.i(TAG, value + "," + OA + "," + pow1 + "," + pow2 + "," + pow3 + "," + value2);
        // Rounding can push the cosine just past plus or minus 1, and acos would then return NaN;
        // clamping prevents that.
        if (value2 > 1) {
            value2 = 1;
        }
        if (value2 < -1) {
            value2 = -1;
        }
        // acos only covers 0 to 180 degrees, so the far half is rebuilt as 180 + acos(-cos). For B
        // 250 degrees clockwise of A, the cosine equals -cos 70, so the result is 180 + 70 = 250.
        if (isUnderLine) {
            angelValue = Math.PI + Math.acos(-value2);
        } else {
            angelValue = Math.acos(value2);
        }
        return angelValue;

    }


    /**************************************************************************************/

    /**
     * 自定义控件其他参数
     */
    /**
     * 用于标记滑动的bitmap
     */
    private Bitmap mThumbBitmap;
    /**
     * 单位文字
     */
    String unit;

    /**
     * 文字距离圆弧的距离
     */
    private float mTextMargin = 40;
    /**
     * Its colour and size are set in initPaints and updated by setTextColor and setTextSize.
     */
    private Paint mTextPaint;
    private String textColor = "#000000";
    /**
     * 文字尺寸
     */
    private float textSize = 40;

    /**
     * Target on-screen size of the thumb; drawProgress scales the bitmap to these.
     */
    private float thumbWidth = 70;
    private float thumbHeight = 70;
    Matrix mThumbMatrix;
    /**
     * 用于标记滑动的bitmap的坐标
     */
    private RectF mThumbRecF;


    private Rect mRectText;

    /**
     * The text's pixel width from onMeasure, used to shift left-half text.
     */
    int textWidth;

    float textHeight;

    /**
     * The ring radius plus mTextMargin, computed in onMeasure.
     */
    float textCircleRidus;


    /**
     * The drawable must be a BitmapDrawable; the cast fails for any other type.
     */
    public void setmThumbBitmap(Drawable drawable) {
        this.mThumbBitmap = ((BitmapDrawable) drawable).getBitmap();
    }


    /**
     * Used from the next measure pass on; a null unit is replaced by "" there.
     */
    public void setUnit(String unit) {
        this.unit = unit;
    }


    /**
     * Takes effect only when onMeasure next recomputes textCircleRidus.
     */
    public void setmTextMargin(float mTextMargin) {
        this.mTextMargin = mTextMargin;
    }

    /**
     * The colour is also stored so drawProgress can reapply it on each draw.
     */
    public void setTextColor(String textColor) {
        this.textColor = textColor;
        mTextPaint.setColor(Color.parseColor(textColor));
    }

    /**
     * textWidth and textHeight keep their old values until the next onMeasure.
     */
    public void setTextSize(float textSize) {
        this.textSize = textSize;
        mTextPaint.setTextSize(textSize);
    }

    public void setThumbWidth(float thumbWidth) {
        this.thumbWidth = thumbWidth;
    }


    public void setThumbHeight(float thumbHeight) {
        this.thumbHeight = thumbHeight;
    }


    /**************************************************************************************/

    public void setmMargin(float mMargin) {
        // Until the next onMeasure, mOutRadius holds half the smaller side minus the margin, and A
        // and OA keep their old values.
        this.mMargin = mMargin;
        if (mWidth > mHeight) {
            mOutRadius = mHeight / 2 - mMargin;
        } else {
            mOutRadius = mWidth / 2 - mMargin;
        }
    }

    public void setmProgressWidth(float mProgressWidth) {
        this.mProgressWidth = mProgressWidth;
    }

    public void setmOnColor(String mOnColor) {
        this.mOnColor = mOnColor;
    }

    /**
     * The weights are comma-separated floats, one fewer than the colours; Float.parseFloat throws
     * on a bad entry before the field is replaced.
     */
    public void setColorPercent(String colorPercent) {
        String[] colorArray = colorPercent.split(",");
        float[] percentArray = new float[colorArray.length];
        for (int i = 0; i < colorArray.length; i++) {
            percentArray[i] = Float.parseFloat(colorArray[i]);
        }
        this.colorPercent = percentArray;
    }

    public void setmOffColor(String mOffColor) {
        this.mOffColor = mOffColor;
    }

    /**
     * The step must be positive, since both tick loops advance by it.
     */
    public void setmPerAngle(int mPerAngle) {
        this.mPerAngle = mPerAngle;
    }

    public void setmMax(float mMax) {
        this.mMax = mMax;
    }

    public void setmMin(float mMin) {
        this.mMin = mMin;
    }

    /**
     * Values outside mMin..mMax are ignored; valid ones redraw at once.
     */
    public void setCurrData(int mData) {
        if (mData < mMin || mData > mMax) {
            return;
        }
        this.mData = mData;
        invalidate();
    }

    public int getCurrData() {
        return mData;
    }

    public void setmStartAngle(int mStartAngle) {
        // Only values from -360 to 360 are accepted; others are silently dropped.
        if (mStartAngle > 360 || mStartAngle < -360)
            return;
        this.mStartAngle = mStartAngle;
    }

    public void setmSweepAngle(int mSweepAngle) {
        // Only values from 0 to 360 are accepted, so the arc never wraps past a full circle.
        if (mSweepAngle > 360 || mSweepAngle < 0)
            return;
        this.mSweepAngle = mSweepAngle;
    }


    public void setmPerWidth(float mPerWidth) {
        this.mPerWidth = mPerWidth;
    }

    /**
     * The drawable must be a BitmapDrawable; it is drawn only while showBackground is true.
     */
    public void setDrawable(Drawable drawable) {
        this.mBackBitmap = ((BitmapDrawable) drawable).getBitmap();
    }

    public void setmOutArcColor(String mOutArcColor) {
        this.mOutArcColor = mOutArcColor;
    }


    public void setmOutArcWidth(float mOutArcWidth) {
        this.mOutArcWidth = mOutArcWidth;
    }

    public void setmBackColor(String bkColor) {
        // Color.parseColor accepts "#RRGGBB" or "#AARRGGBB" strings.
        mBackColor = Color.parseColor(bkColor);
    }

    public void setBkRGBColor(int r, int g, int b) {
        mBackColor = Color.rgb(r, g, b);
    }

    public void setShowProgress(boolean showProgress) {
        // Takes effect on the next draw; call refreshView to repaint.
        this.showProgress = showProgress;
    }

    public boolean isShowBackground() {
        return showBackground;
    }

    public void setShowBackground(boolean showBackground) {
        this.showBackground = showBackground;
    }
}
