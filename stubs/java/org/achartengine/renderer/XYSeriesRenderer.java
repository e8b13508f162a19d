/*
 * Stand-in for AChartEngine's org.achartengine.renderer.XYSeriesRenderer: how one line series is drawn.
 */
package org.achartengine.renderer;

import org.achartengine.chart.PointStyle;

public class XYSeriesRenderer extends SimpleSeriesRenderer {
    private PointStyle pointStyle = PointStyle.POINT;
    private boolean fillPoints = false;
    private boolean fillBelowLine = false;
    private int fillBelowLineColor;
    private float lineWidth = 1;

    public void setPointStyle(PointStyle style) { pointStyle = style; }

    public PointStyle getPointStyle() { return pointStyle; }

    public void setFillPoints(boolean fill) { fillPoints = fill; }

    public boolean isFillPoints() { return fillPoints; }

    public void setFillBelowLine(boolean fill) { fillBelowLine = fill; }

    public boolean isFillBelowLine() { return fillBelowLine; }

    public void setFillBelowLineColor(int color) { fillBelowLineColor = color; }

    public int getFillBelowLineColor() { return fillBelowLineColor; }

    public void setLineWidth(float width) { lineWidth = width; }

    public float getLineWidth() { return lineWidth; }
}
