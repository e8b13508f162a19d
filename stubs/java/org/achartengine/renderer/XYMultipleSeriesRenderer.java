/*
 * Stand-in for AChartEngine's org.achartengine.renderer.XYMultipleSeriesRenderer: the settings of a
 * whole chart (titles, axis ranges, labels, grid, colours, legend, panning) and its series renderers.
 */
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class XYMultipleSeriesRenderer {
    private final List<SimpleSeriesRenderer> renderers = new ArrayList<SimpleSeriesRenderer>();
    private String chartTitle = "", xTitle = "", yTitle = "";
    private float chartTitleTextSize = 15, axisTitleTextSize = 12, labelsTextSize = 10;
    private int[] margins = { 20, 30, 10, 20 };
    private int marginsColor = Color.TRANSPARENT;
    private double xAxisMin = Double.NaN, xAxisMax = Double.NaN, yAxisMin = Double.NaN, yAxisMax = Double.NaN;
    private double barSpacing = 0;
    private boolean panX = true, panY = true;
    private double[] panLimits;
    private boolean showGrid = false, showGridX = false, showGridY = false, showAxes = true, showLegend = true;
    private int gridColor = Color.argb(75, 200, 200, 200), axesColor = Color.LTGRAY, labelsColor = Color.LTGRAY;
    private int xLabelsColor = Color.LTGRAY, yLabelsColor = Color.LTGRAY;
    private int xLabels = 5, yLabels = 5;
    private final Map<Double, String> xTextLabels = new TreeMap<Double, String>();
    private Paint.Align xLabelsAlign = Paint.Align.CENTER, yLabelsAlign = Paint.Align.CENTER;

    public void addSeriesRenderer(SimpleSeriesRenderer renderer) { renderers.add(renderer); }

    public SimpleSeriesRenderer getSeriesRendererAt(int index) { return renderers.get(index); }

    public int getSeriesRendererCount() { return renderers.size(); }

    public void setChartTitle(String title) { chartTitle = title; }

    public String getChartTitle() { return chartTitle; }

    public void setChartTitleTextSize(float size) { chartTitleTextSize = size; }

    public float getChartTitleTextSize() { return chartTitleTextSize; }

    public void setAxisTitleTextSize(float size) { axisTitleTextSize = size; }

    public float getAxisTitleTextSize() { return axisTitleTextSize; }

    public void setXTitle(String title) { xTitle = title; }

    public String getXTitle() { return xTitle; }

    public void setYTitle(String title) { yTitle = title; }

    public String getYTitle() { return yTitle; }

    /**
     * Margins in pixels: top, left, bottom, right.
     */
    public void setMargins(int[] margins) { this.margins = margins; }

    public int[] getMargins() { return margins; }

    public void setMarginsColor(int color) { marginsColor = color; }

    public int getMarginsColor() { return marginsColor; }

    public void setXAxisMin(double min) { xAxisMin = min; }

    public double getXAxisMin() { return xAxisMin; }

    public void setXAxisMax(double max) { xAxisMax = max; }

    public double getXAxisMax() { return xAxisMax; }

    public void setYAxisMin(double min) { yAxisMin = min; }

    public double getYAxisMin() { return yAxisMin; }

    public void setYAxisMax(double max) { yAxisMax = max; }

    public double getYAxisMax() { return yAxisMax; }

    /**
     * The gap between the bars of neighbouring x values, as a share of a bar's width.
     */
    public void setBarSpacing(double spacing) { barSpacing = spacing; }

    public double getBarSpacing() { return barSpacing; }

    public void setPanEnabled(boolean x, boolean y) {
        panX = x;
        panY = y;
    }

    public boolean isPanXEnabled() { return panX; }

    public boolean isPanYEnabled() { return panY; }

    /**
     * How far panning may go: x min, x max, y min, y max.
     */
    public void setPanLimits(double[] limits) { panLimits = limits; }

    public double[] getPanLimits() { return panLimits; }

    /**
     * Zooming is not offered by this stand-in; the call is accepted and has no effect.
     */
    public void setZoomEnabled(boolean x, boolean y) { }

    public void setZoomRate(float rate) { }

    public void setFitLegend(boolean fit) { }

    public void setShowGrid(boolean show) { showGrid = show; }

    public void setShowGridX(boolean show) { showGridX = show; }

    public void setShowGridY(boolean show) { showGridY = show; }

    /**
     * Horizontal grid lines (at the y labels).
     */
    public boolean isShowGridX() { return showGrid || showGridX; }

    /**
     * Vertical grid lines (at the x labels).
     */
    public boolean isShowGridY() { return showGrid || showGridY; }

    public void setGridColor(int color) { gridColor = color; }

    public int getGridColor() { return gridColor; }

    public void setShowAxes(boolean show) { showAxes = show; }

    public boolean isShowAxes() { return showAxes; }

    public void setAxesColor(int color) { axesColor = color; }

    public int getAxesColor() { return axesColor; }

    public void setLabelsTextSize(float size) { labelsTextSize = size; }

    public float getLabelsTextSize() { return labelsTextSize; }

    /**
     * The colour of the titles and the legend.
     */
    public void setLabelsColor(int color) { labelsColor = color; }

    public int getLabelsColor() { return labelsColor; }

    public void setXLabelsColor(int color) { xLabelsColor = color; }

    public int getXLabelsColor() { return xLabelsColor; }

    public void setYLabelsColor(int scale, int color) { yLabelsColor = color; }

    public int getYLabelsColor() { return yLabelsColor; }

    /**
     * How many numeric x labels to draw; 0 draws only the text labels.
     */
    public void setXLabels(int count) { xLabels = count; }

    public int getXLabels() { return xLabels; }

    public void setYLabels(int count) { yLabels = count; }

    public int getYLabels() { return yLabels; }

    public void addXTextLabel(double x, String text) { xTextLabels.put(x, text); }

    public void clearXTextLabels() { xTextLabels.clear(); }

    public Map<Double, String> getXTextLabels() { return xTextLabels; }

    public void setXLabelsAlign(Paint.Align align) { xLabelsAlign = align; }

    public Paint.Align getXLabelsAlign() { return xLabelsAlign; }

    public void setYLabelsAlign(Paint.Align align) { yLabelsAlign = align; }

    public Paint.Align getYLabelsAlign() { return yLabelsAlign; }

    public void setShowLegend(boolean show) { showLegend = show; }

    public boolean isShowLegend() { return showLegend; }
}
