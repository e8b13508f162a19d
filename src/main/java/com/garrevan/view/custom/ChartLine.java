/*
 * Custom view plotting date-keyed trends as a max line, a min line and bars over a labelled grid.
 * setCoordinateX supplies the X slots and their count; addDataMap supplies a map from slot date to
 * ChartTrend and rescales Y through findMaxDataY, which does nothing until slots exist, so
 * coordinates should be set first. onDraw draws title, grid and labels, axes, lines, then bars;
 * drawBase computes the size and spacing the later steps reuse, and drawPath and drawPillor store
 * each trend's pixel coordinates back on its ChartTrend.
 */
package com.garrevan.view.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.garrevan.base.util.Log;
import com.garrevan.view.domain.ChartTrend;
import com.garrevan.view.domain.ChartXCoordinate;

import java.util.List;
import java.util.Map;

public class ChartLine extends View {
    private String maxLineColor = "#CE0000";
    private String minLineColor = "#4573a7";
    private String xyAxisColor = "#888878";
    private String bgLineColor = "#a7a797";
    private String textColor = "#666666";

    private float xyStrokeWidth = 2;
    private float xyPerStrokeWidth = 1;
    private float lineStrokeWidth = 2;

    private float marginLeft = 50;
    private float marginTop = 60;
    private float marginRight = 30;
    private float marginBottom = 50;

    /**
     * Defaults only; findMaxDataY replaces both from the data.
     */
    private float maxY = 30;// Y的最大值
    private float minY = 10;// Y的最小值
    /**
     * Replaced by the slot count in setCoordinateX; it sizes every X loop.
     */
    private int countX = 10;// X的点数
    private int countY = 10;// Y的段数

    /*
     * 每隔几条线显示Y轴数值
     */
    private int spanY = 2;
    private int textSize = 20;
    private int xTextPaddind = 0;// x轴的文字偏移量
    private int yTextPaddind = 10;// y轴的文字偏移量

    private boolean isFloatFlag = false;
    private String title = null;
    private int titleSize = 30;

    // 设置显示折线或柱
    private boolean isShowLine = true;
    private boolean isShowPillar = true;
    /**
     * Slots with this dateType get bars seven slot widths to each side instead of narrow ones.
     */
    private final int DATA_TYPE_YEAR = 4;

    private List<ChartXCoordinate> coordinateXList;
    private Map<String,ChartTrend> trendMap;
    private String yUnit;
    private int mWidth, mHeight;
    private Paint paint;
    private Path linePath;

    /**
     * Pixel distance between X slots and between Y grid lines, set on each drawBase call.
     */
    private float pieceX, pieceY;

    public ChartLine(Context context) {
        this(context, null);
    }

    public ChartLine(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChartLine(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initObj();

    }

    private void initObj() {
        paint = new Paint();
        linePath = new Path();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setAntiAlias(true);
        // drawBase must run before drawXY, drawPath and drawPillor because it sets mWidth,
        // mHeight, pieceX and pieceY for them; bars come last and cover the lines.
        drawTitle(canvas);
        drawBase(canvas);
        drawXY(canvas);
        drawPath(canvas);// 折线
        drawPillor(canvas);// 柱
    }

    private void drawTitle(Canvas canvas) {
        if (!TextUtils.isEmpty(title)) {
            paint.setColor(Color.parseColor(textColor));
            paint.setStyle(Paint.Style.FILL);
            paint.setTextSize(titleSize);
            paint.setTextAlign(Paint.Align.CENTER);
            // The title is centred in the top margin with its baseline at half of marginTop, 30 by
            // default.
            canvas.drawText(title, getWidth() / 2, marginTop / 2, paint);
        }
    }

    private void drawBase(Canvas canvas) {
        mWidth = getWidth();
        mHeight = getHeight();
        // countX - 1 intervals put the first and last slots on the plot edges: a 580 px width with
        // margins 50 and 30 gives 500 / 9 ≈ 55.6; a 560 px height minus 110 gives 450 / 10 = 45
        // per row.
        pieceX = (mWidth - marginLeft - marginRight) / (countX - 1);
        pieceY = (mHeight - marginBottom - marginTop) / countY;

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.parseColor(textColor));
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        // 获取文字的高度
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // The font height places X labels below the axis and shifts Y labels down by a quarter to
        // centre them on their lines.
        float fontHeight = fontMetrics.bottom - fontMetrics.top;
        // Without X coordinates only the spacing is computed and the grid and labels are skipped.
        if (coordinateXList == null || coordinateXList.size() < 0) {
            return;
        }
        int i = 0;
        // 绘制x坐标点
        for (i = 0; i < countX; i++) {
            // Only slots with the show flag get a label, so labels can be thinned while every slot
            // keeps its position.
            ChartXCoordinate bean = coordinateXList.get(i);
            if (bean.isShowFlag()) {
                canvas.drawText(coordinateXList.get(i).getLabelDate(),  marginLeft + pieceX * i, mHeight - marginBottom + fontHeight + xTextPaddind,
                        paint);
            }
        }

        // 绘制y坐标点并且绘制背景线
        for (i = 0; i <= countY; i++) {
            paint.setColor(Color.parseColor(bgLineColor));
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(xyPerStrokeWidth);
            linePath.reset();
            // i runs to countY inclusive, giving countY + 1 lines from the bottom axis to the top
            // of the plot.
            linePath.moveTo(marginLeft + xyStrokeWidth / 2, mHeight - marginBottom - i * pieceY);
            linePath.lineTo(mWidth - marginRight, mHeight - marginBottom - i * pieceY);
            canvas.drawPath(linePath, paint);

            paint.setColor(Color.parseColor(textColor));
            paint.setStyle(Paint.Style.FILL);
            paint.setTextAlign(Paint.Align.RIGHT);

            if (isFloatFlag) {
                // Labels interpolate linearly: minY 10, maxY 30, countY 10 and i 3 give 16.0; the
                // integer branch truncates, so 12.5 shows as 12.
                canvas.drawText(String.valueOf(minY + (maxY - minY) * i / countY), marginLeft - yTextPaddind, mHeight - marginBottom - i * pieceY + fontHeight / 4, paint);
            } else {
                canvas.drawText(String.valueOf((int) (minY + (maxY - minY) * i / countY)), marginLeft - yTextPaddind, mHeight - marginBottom - i * pieceY + fontHeight / 4,
                        paint);
            }
        }
        // 根据配置信息绘制y轴的单位
        if(!TextUtils.isEmpty(yUnit)){
            // The paint is still right-aligned in text colour from the loop, so the unit sits
            // above the top label.
            canvas.drawText(yUnit, marginLeft - yTextPaddind ,marginTop - fontHeight,paint);
        }
    }

    private void drawXY(Canvas canvas) {
        linePath.reset();
        paint.setColor(Color.parseColor(xyAxisColor));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(xyStrokeWidth);

        // 绘制XY轴
        linePath.moveTo(marginLeft, marginTop - xyPerStrokeWidth / 2);
        linePath.lineTo(marginLeft, mHeight - marginBottom);

        linePath.lineTo(mWidth - marginRight + xyPerStrokeWidth / 2, mHeight - marginBottom);

        canvas.drawPath(linePath, paint);
    }

    private void drawPath(Canvas canvas) {
        if (isShowLine) {
            Paint paintMax = new Paint();
            paintMax.setStrokeWidth(lineStrokeWidth);
            paintMax.setAntiAlias(true);
            paintMax.setColor(Color.parseColor(maxLineColor));

            Paint paintMin = new Paint();
            paintMin.setStrokeWidth(lineStrokeWidth);
            paintMin.setAntiAlias(true);
            paintMin.setColor(Color.parseColor(minLineColor));

            if(trendMap != null) {
                // 绘制最大值和最小值折线
                ChartTrend bean ;
                float lastX = 0, lastYMax = 0, lastYMin = 0, x1 = 0, yMax = 0, yMin = 0;
                boolean startFlag = false;
                for (int i = 0; i < countX; i++) {
                    // Slots without a trend are skipped, so the line joins the nearest slots that
                    // have data across any gap.
                    String tmpDate = coordinateXList.get(i).getDate();
                    bean = new ChartTrend();
                    bean = trendMap.get(tmpDate);
                    if(bean != null) {
                        x1 = marginLeft + pieceX * i;
                        bean.setCoorX(x1);
                        // Values map linearly onto the plot height: with height 560, margins 60
                        // and 50, minY 10 and maxY 30, a value of 20 lands at 510 - 10 * 450 / 20
                        // = 285.
                        yMax = mHeight - marginBottom - (bean.getMaxValue() - minY) * (mHeight - marginBottom - marginTop) / (maxY - minY);
                        yMin = mHeight - marginBottom - (bean.getMinValue() - minY) * (mHeight - marginBottom - marginTop) / (maxY - minY);

                        // The test is on the map size, so a single trend gets dots of radius 4
                        // since no segment can be drawn.
                        if(trendMap.size() == 1) {
                            // 如果只有当前的数据，则绘制圆点
                            canvas.drawCircle(x1, yMax, 4, paintMax);
                            canvas.drawCircle(x1, yMin, 4, paintMin);
                        }

                        bean.setCoorYMax(yMax);
                        bean.setCoorYMin(yMin);
                        // The bean is the entry just read from the map, so the put re-stores it
                        // under the same key with its new coordinates.
                        trendMap.put(tmpDate,bean);
                        // The first point only records its position; each later one joins back to
                        // the previous point.
                        if(startFlag) {
                            canvas.drawLine(lastX, lastYMin, x1, yMin, paintMin);
                            canvas.drawLine(lastX, lastYMax, x1, yMax, paintMax);
                        } else {
                            startFlag = true;
                        }
                        lastX = x1;
                        lastYMax = yMax;
                        lastYMin = yMin;
                    }
                }
            }
        }
    }

    private void drawPillor(Canvas canvas) {
        if (isShowPillar&&(trendMap != null)) {
            Paint paintPillor = new Paint();
            paintPillor.setStrokeWidth(lineStrokeWidth);
            paintPillor.setAntiAlias(true);
            paintPillor.setColor(Color.parseColor(maxLineColor));
            ChartTrend bean;
            float x1 = 0, yMax = 0;
            for (int i = 0; i < countX; i++) {
                String tmpDate = coordinateXList.get(i).getDate();
                bean = new ChartTrend();
                bean = trendMap.get(tmpDate);
                if (bean != null) {
                    x1 = marginLeft + pieceX * i;
                    bean.setCoorX(x1);
                    // Same Y mapping as drawPath, recomputed so bars work with lines hidden.
                    yMax = mHeight - marginBottom - (bean.getMaxValue() - minY) * (mHeight - marginBottom - marginTop) / (maxY - minY);
                    bean.setCoorYMax(yMax);
                    trendMap.put(tmpDate, bean);

                    if (coordinateXList.get(i).getDateType() == DATA_TYPE_YEAR) {
                        canvas.drawRect(new RectF(x1 - pieceX * 7, yMax, x1 + pieceX * 7, mHeight - marginBottom), paintPillor);
                    } else {
                        // Other slots get a bar two thirds of a slot wide, e.g. about 37 px for a
                        // 55.6 px spacing.
                        canvas.drawRect(new RectF(x1 - pieceX / 3, yMax, x1 + pieceX / 3, mHeight - marginBottom), paintPillor);
                    }
                }
            }
        }
    }

    public void refreshChart() {
        invalidate();
    }

    public void addDataMap(Map<String,ChartTrend> trendMap){
        this.trendMap = trendMap;
        for (Map.Entry<String, ChartTrend> entry : trendMap.entrySet()) {
            Log.i("chart", "entry.getKey():" + entry.getKey());
            Log.i("chart", "entry.getValue().getMaxValue():" + entry.getValue().getMaxValue());
            Log.i("chart", "entry.getValue().getMinValue():" + entry.getValue().getMinValue());
        }
        // The entries are logged, then the Y range is recomputed over the slots; nothing redraws
        // until refreshChart.
        findMaxDataY();
    }


    public void findMaxDataY(){
        if(coordinateXList != null && trendMap != null) {
            // The first slot with a trend sets both bounds and later ones only widen them; trends
            // with no matching slot are ignored.
            boolean startFlag = true;
            for(ChartXCoordinate bean:coordinateXList){
                ChartTrend tmp = trendMap.get(bean.getDate());
                if(tmp != null && startFlag){
                    maxY = tmp.getMaxValue();
                    minY = tmp.getMinValue();
                    startFlag = false;
                }else{
                    if(tmp != null && maxY < tmp.getMaxValue()){
                        maxY = tmp.getMaxValue();
                    }
                    if(tmp != null && minY > tmp.getMinValue()){
                        minY = tmp.getMinValue();
                    }
                }
            }
            // Flat data is widened by countY / 2 each side, e.g. all values 20 with countY 10
            // gives 15 to 25, keeping maxY - minY off zero in the Y mapping.
            if (maxY == minY) {
                minY -= countY / 2f;
                maxY += countY / 2f;
            }
        }
    }

    public void setCoordinateX(List<ChartXCoordinate> coordinateXList) {
        this.coordinateXList = coordinateXList;
        // Drawing loops index the list from 0 to countX - 1.
        this.countX = coordinateXList.size();
    }

    public void setXYAxisColor(String color) {
        this.xyAxisColor = color;
    }

    public void setBgLineColor(String bgLineColor) {
        this.bgLineColor = bgLineColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public void setXyStrokeWidth(float xyStrokeWidth) {
        this.xyStrokeWidth = xyStrokeWidth;
    }

    public void setLineStrokeWidth(float lineStrokeWidth) {
        this.lineStrokeWidth = lineStrokeWidth;
    }

    public void setMarginLeft(float marginLeft) {
        this.marginLeft = marginLeft;
    }

    public void setMarginTop(float marginTop) {
        this.marginTop = marginTop;
    }

    public void setMarginRight(float marginRight) {
        this.marginRight = marginRight;
    }

    public void setMarginBottom(float marginBottom) {
        this.marginBottom = marginBottom;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void setxTextPaddind(int xTextPaddind) {
        this.xTextPaddind = xTextPaddind;
    }

    public void setyTextPaddind(int yTextPaddind) {
        this.yTextPaddind = yTextPaddind;
    }

    public void setFloatFlag(boolean isFloatFlag) {
        this.isFloatFlag = isFloatFlag;
    }

    public void setyUnit(String yUnit){
        this.yUnit = yUnit;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSpanY(int spanY) {
        this.spanY = spanY;
    }

    public int getSpanY() {
        return spanY;
    }

    public void setShowLine(boolean isShowLine) {
        this.isShowLine = isShowLine;
    }

    public void setShowPillar(boolean isShowPillar) {
        this.isShowPillar = isShowPillar;
    }
}
