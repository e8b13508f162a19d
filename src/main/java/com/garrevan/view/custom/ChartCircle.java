/*
 * Custom view drawing a ring gauge: an outer disc, a wedge from twelve o'clock whose angle is
 * currData's share of maxData, and a smaller inner disc on top, so only a ring of the wedge stays
 * visible and maxData is written in the centre. onMeasure fixes the centre and inner radius, the
 * setters change angle and scale, and refreshChart redraws. setMaxData should precede setCurrData
 * because the angle is computed when set.
 */
package com.garrevan.view.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.garrevan.base.util.Log;

/**
 * 自定义View: 圆形分布数据
 * 绘制顺序：外层圆形区域>数据弧形区域>内层圆形区域（带数据）
 * 计算方法：根据当前数据与最大数据的比例计算弧形区域角度；数据字符串始终显示最大数据
 */
public class ChartCircle extends View {
    private Paint mArcPaint, mOutCirclePaint, mInCirclePaint, textPaint;
    private String mOutCircleColor = "#B0C4DE", mArcColor = "#CD5C5C", mInCircleColor = "#D3D3D3", mTextColor = "#CD5C5C";
    private float mWidth, mHeight;//自定义圆形控件的宽高
    private float mLengthCircle = 40f;//圆环弧形区域的宽度
    private float mSweepAngle = 150f;//弧形区域角度(代表数据，根据最大数据和当前数据计算)
    private float mInCircleRadius = 300f;//内层圆形区域
    private float xCircle, yCircle;//圆心坐标
    private RectF arcRecf;
    private float maxData = 100;


    public ChartCircle(Context context) {
        this(context, null);
    }

    public ChartCircle(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChartCircle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
    }

    private void initPaints() {
        Log.i("chart", "initPaints");
        mOutCirclePaint = new Paint();
        mOutCirclePaint.setAntiAlias(true);

        mArcPaint = new Paint();
        mArcPaint.setAntiAlias(true);
        arcRecf = new RectF();

        mInCirclePaint = new Paint();
        mInCirclePaint.setAntiAlias(true);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(50);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Log.i("chart", "onLayout");

    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        Log.i("chart", "onMeasure");
        // Size comes from the measured size, so MATCH_PARENT and WRAP_CONTENT give real pixels.
        mWidth = getMeasuredWidth();
        mHeight = getMeasuredHeight();
        xCircle = (float) mWidth / 2;
        yCircle = (float) mHeight / 2;
        //根据布局宽高中较小的一个计算内层圆半径
        if (mWidth > mHeight) {
            // The inner radius is a third of the shorter side, e.g. 600 by 900 gives 200, and the
            // 40 px ring makes the outer radius 240, inside the 300 half-width.
            mInCircleRadius = mHeight / 3;
        } else {
            mInCircleRadius = mWidth / 3;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Log.i("chart", "onDraw");
        mOutCirclePaint.setColor(Color.parseColor(mOutCircleColor));
        mArcPaint.setColor(Color.parseColor(mArcColor));
        mInCirclePaint.setColor(Color.parseColor(mInCircleColor));
        textPaint.setColor(Color.parseColor(mTextColor));
        canvas.drawCircle(xCircle, yCircle, mInCircleRadius + mLengthCircle, mOutCirclePaint);

        arcRecf.set(xCircle - mInCircleRadius - mLengthCircle, yCircle - mInCircleRadius - mLengthCircle, xCircle + mInCircleRadius + mLengthCircle, yCircle + mInCircleRadius + mLengthCircle);
        // Starting at -90 puts the wedge at the top; useCenter true fills it to the centre, which
        // the inner disc then hides.
        canvas.drawArc(arcRecf, -90f, mSweepAngle, true, mArcPaint);

        canvas.drawCircle(xCircle, yCircle, mInCircleRadius, mInCirclePaint);

        // The float prints with a decimal, e.g. "100.0".
        canvas.drawText(maxData + "", xCircle, yCircle, textPaint);

    }

    /**
     * 设置数据百分百值（100%）
     *
     * @param maxData 限定数据区域
     */
    public void setMaxData(float maxData) {
        // Non-positive values are ignored, keeping the division in setCurrData off zero and
        // negatives.
        if (maxData <= 0) {
            return;
        }
        this.maxData = maxData;
    }


    /**
     * 设置当前数据
     *
     * @param currData 当前数据
     */
    public void setCurrData(float currData) {
        // The angle uses maxData as it is now, e.g. 25 of 100 gives 90 degrees; values above
        // maxData exceed a full turn.
        this.mSweepAngle = 360 * currData / maxData;
    }


    public void refreshChart() {
        // Setters alone do not redraw; invalidate schedules onDraw.
        invalidate();
    }
}
