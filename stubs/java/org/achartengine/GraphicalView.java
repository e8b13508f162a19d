/*
 * Stand-in for AChartEngine's org.achartengine.GraphicalView: the view drawing a line or bar chart
 * from the dataset and renderer on a Canvas (titles, axes, grid, labels, series, values, legend),
 * panned sideways by dragging where the renderer allows it.
 */
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.util.Map;

public class GraphicalView extends View {
    private final XYMultipleSeriesDataset dataset;
    private final XYMultipleSeriesRenderer renderer;
    private final boolean bar;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private double panX = 0;
    private float lastX;
    private double minX, maxX, minY, maxY;
    private float left, top, right, bottom;

    GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, boolean bar) {
        super(context);
        this.dataset = dataset;
        this.renderer = renderer;
        this.bar = bar;
    }

    public void repaint() {
        postInvalidate();
    }

    /**
     * The axis ranges: the renderer's, or the data's where the renderer sets none.
     */
    private void computeRange(XYSeries[] series) {
        double dMinX = Double.MAX_VALUE, dMaxX = -Double.MAX_VALUE, dMinY = Double.MAX_VALUE, dMaxY = -Double.MAX_VALUE;
        for (XYSeries s : series) {
            for (int i = 0; i < s.getItemCount(); i++) {
                dMinX = Math.min(dMinX, s.getX(i));
                dMaxX = Math.max(dMaxX, s.getX(i));
                dMinY = Math.min(dMinY, s.getY(i));
                dMaxY = Math.max(dMaxY, s.getY(i));
            }
        }
        minX = Double.isNaN(renderer.getXAxisMin()) ? (bar ? dMinX - 0.5 : dMinX) : renderer.getXAxisMin();
        maxX = Double.isNaN(renderer.getXAxisMax()) ? (bar ? dMaxX + 0.5 : dMaxX) : renderer.getXAxisMax();
        minY = Double.isNaN(renderer.getYAxisMin()) ? Math.min(0, dMinY) : renderer.getYAxisMin();
        maxY = Double.isNaN(renderer.getYAxisMax()) ? dMaxY : renderer.getYAxisMax();
        if (!(maxX > minX)) {
            minX = 0;
            maxX = 1;
        }
        if (!(maxY > minY)) {
            maxY = minY + 1;
        }
        minX += panX;
        maxX += panX;
    }

    private float toX(double x) {
        return (float) (left + (x - minX) * (right - left) / (maxX - minX));
    }

    private float toY(double y) {
        return (float) (bottom - (y - minY) * (bottom - top) / (maxY - minY));
    }

    private static String format(double v) {
        return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(Math.round(v * 100) / 100.0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        XYSeries[] series = dataset.getSeries();
        computeRange(series);
        int[] m = renderer.getMargins();
        float labels = renderer.getLabelsTextSize();
        float titleHeight = renderer.getChartTitle().length() > 0 ? renderer.getChartTitleTextSize() * 1.5f : 0;
        float legendHeight = renderer.isShowLegend() ? labels * 1.5f : 0;
        float axisTitle = renderer.getAxisTitleTextSize();
        left = m[1] + labels * 2 + (renderer.getYTitle().length() > 0 ? axisTitle * 1.5f : 0);
        top = m[0] + titleHeight + labels / 2;
        right = getWidth() - m[3];
        bottom = getHeight() - m[2] - legendHeight - labels * 1.5f - (renderer.getXTitle().length() > 0 ? axisTitle * 1.5f : 0);
        if (right <= left || bottom <= top) {
            return;
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(renderer.getMarginsColor());
        canvas.drawRect(0, 0, getWidth(), top, paint);
        canvas.drawRect(0, bottom, getWidth(), getHeight(), paint);
        canvas.drawRect(0, top, left, bottom, paint);
        canvas.drawRect(right, top, getWidth(), bottom, paint);

        paint.setTextSize(labels);
        paint.setStrokeWidth(1);
        // y labels and horizontal grid
        int yCount = Math.max(1, renderer.getYLabels());
        paint.setTextAlign(renderer.getYLabelsAlign());
        for (int i = 0; i <= yCount; i++) {
            double v = minY + (maxY - minY) * i / yCount;
            float y = toY(v);
            if (renderer.isShowGridX()) {
                paint.setColor(renderer.getGridColor());
                canvas.drawLine(left, y, right, y, paint);
            }
            paint.setColor(renderer.getYLabelsColor());
            canvas.drawText(format(v), left - labels, y + labels / 3, paint);
        }
        // x labels (text labels, then numeric ones) and vertical grid
        paint.setTextAlign(renderer.getXLabelsAlign());
        float labelY = bottom + labels * 1.2f;
        for (Map.Entry<Double, String> e : renderer.getXTextLabels().entrySet()) {
            drawXLabel(canvas, e.getKey(), e.getValue(), labelY);
        }
        int xCount = renderer.getXLabels();
        for (int i = 0; xCount > 0 && i <= xCount; i++) {
            double v = minX + (maxX - minX) * i / xCount;
            drawXLabel(canvas, v, format(v), labelY);
        }
        if (renderer.isShowAxes()) {
            paint.setColor(renderer.getAxesColor());
            canvas.drawLine(left, bottom, right, bottom, paint);
            canvas.drawLine(left, top, left, bottom, paint);
        }

        canvas.save();
        canvas.clipRect(left, top - labels, right, bottom);
        for (int s = 0; s < series.length && s < renderer.getSeriesRendererCount(); s++) {
            if (bar) {
                drawBars(canvas, series[s], renderer.getSeriesRendererAt(s), s, series.length);
            } else {
                drawLine(canvas, series[s], renderer.getSeriesRendererAt(s));
            }
        }
        canvas.restore();

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(renderer.getLabelsColor());
        paint.setTextAlign(Paint.Align.CENTER);
        if (titleHeight > 0) {
            paint.setTextSize(renderer.getChartTitleTextSize());
            canvas.drawText(renderer.getChartTitle(), getWidth() / 2f, m[0] + renderer.getChartTitleTextSize(), paint);
        }
        paint.setTextSize(axisTitle);
        if (renderer.getXTitle().length() > 0) {
            canvas.drawText(renderer.getXTitle(), (left + right) / 2, labelY + axisTitle * 1.3f, paint);
        }
        if (renderer.getYTitle().length() > 0) {
            canvas.save();
            canvas.rotate(-90, m[1] + axisTitle, (top + bottom) / 2);
            canvas.drawText(renderer.getYTitle(), m[1] + axisTitle, (top + bottom) / 2, paint);
            canvas.restore();
        }
        if (renderer.isShowLegend()) {
            paint.setTextSize(labels);
            paint.setTextAlign(Paint.Align.LEFT);
            float x = left;
            float y = getHeight() - m[2] - labels / 3;
            for (int s = 0; s < series.length && s < renderer.getSeriesRendererCount(); s++) {
                paint.setColor(renderer.getSeriesRendererAt(s).getColor());
                canvas.drawRect(x, y - labels * 0.7f, x + labels, y, paint);
                paint.setColor(renderer.getLabelsColor());
                canvas.drawText(series[s].getTitle(), x + labels * 1.3f, y, paint);
                x += labels * 2 + paint.measureText(series[s].getTitle());
            }
        }
    }

    private void drawXLabel(Canvas canvas, double v, String text, float y) {
        if (v < minX || v > maxX) {
            return;
        }
        float x = toX(v);
        if (renderer.isShowGridY()) {
            paint.setColor(renderer.getGridColor());
            canvas.drawLine(x, top, x, bottom, paint);
        }
        paint.setColor(renderer.getXLabelsColor());
        canvas.drawText(text, x, y, paint);
    }

    private void drawLine(Canvas canvas, XYSeries s, SimpleSeriesRenderer r) {
        XYSeriesRenderer xr = r instanceof XYSeriesRenderer ? (XYSeriesRenderer) r : null;
        int n = s.getItemCount();
        if (n == 0) {
            return;
        }
        Path path = new Path();
        for (int i = 0; i < n; i++) {
            if (i == 0) {
                path.moveTo(toX(s.getX(i)), toY(s.getY(i)));
            } else {
                path.lineTo(toX(s.getX(i)), toY(s.getY(i)));
            }
        }
        if (xr != null && xr.isFillBelowLine()) {
            Path fill = new Path(path);
            fill.lineTo(toX(s.getX(n - 1)), bottom);
            fill.lineTo(toX(s.getX(0)), bottom);
            fill.close();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(xr.getFillBelowLineColor());
            canvas.drawPath(fill, paint);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(xr != null ? xr.getLineWidth() : 1);
        paint.setColor(r.getColor());
        canvas.drawPath(path, paint);
        float size = Math.max(3, paint.getStrokeWidth() * 2);
        for (int i = 0; i < n; i++) {
            float x = toX(s.getX(i)), y = toY(s.getY(i));
            if (xr != null) {
                drawPoint(canvas, xr.getPointStyle(), xr.isFillPoints(), x, y, size);
            }
            if (r.isDisplayChartValues()) {
                drawValue(canvas, r, s.getY(i), x, y - size);
            }
        }
        paint.setStrokeWidth(1);
    }

    private void drawPoint(Canvas canvas, PointStyle style, boolean fill, float x, float y, float size) {
        paint.setStyle(fill ? Paint.Style.FILL_AND_STROKE : Paint.Style.STROKE);
        Path p = new Path();
        switch (style) {
            case X:
                canvas.drawLine(x - size, y - size, x + size, y + size, paint);
                canvas.drawLine(x - size, y + size, x + size, y - size, paint);
                return;
            case CIRCLE:
                canvas.drawCircle(x, y, size, paint);
                return;
            case SQUARE:
                canvas.drawRect(x - size, y - size, x + size, y + size, paint);
                return;
            case TRIANGLE:
                p.moveTo(x, y - size);
                p.lineTo(x + size, y + size);
                p.lineTo(x - size, y + size);
                break;
            case DIAMOND:
                p.moveTo(x, y - size);
                p.lineTo(x + size, y);
                p.lineTo(x, y + size);
                p.lineTo(x - size, y);
                break;
            default:
                canvas.drawPoint(x, y, paint);
                return;
        }
        p.close();
        canvas.drawPath(p, paint);
    }

    private void drawBars(Canvas canvas, XYSeries s, SimpleSeriesRenderer r, int index, int count) {
        float slot = toX(minX + 1) - toX(minX);
        float barWidth = (float) (slot / (1 + renderer.getBarSpacing())) / count;
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < s.getItemCount(); i++) {
            float x = toX(s.getX(i)) - barWidth * count / 2 + barWidth * index;
            float y = toY(s.getY(i));
            paint.setColor(r.getColor());
            canvas.drawRect(x, Math.min(y, toY(Math.max(0, minY))), x + barWidth, Math.max(y, toY(Math.max(0, minY))), paint);
            if (r.isDisplayChartValues()) {
                drawValue(canvas, r, s.getY(i), x + barWidth / 2, y - 4);
            }
        }
    }

    private void drawValue(Canvas canvas, SimpleSeriesRenderer r, double v, float x, float y) {
        Paint.Style style = paint.getStyle();
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(renderer.getLabelsTextSize());
        paint.setColor(r.getColor());
        canvas.drawText(format(v), x, y, paint);
        paint.setStyle(style);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!renderer.isPanXEnabled()) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            lastX = event.getX();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE && right > left) {
            double shift = (lastX - event.getX()) * (maxX - minX) / (right - left);
            lastX = event.getX();
            double newPan = panX + shift;
            double[] limits = renderer.getPanLimits();
            if (limits != null && limits.length == 4) {
                double baseMin = minX - panX, baseMax = maxX - panX;
                newPan = Math.max(limits[0] - baseMin, Math.min(limits[1] - baseMax, newPan));
            }
            panX = newPan;
            invalidate();
        }
        return true;
    }
}
