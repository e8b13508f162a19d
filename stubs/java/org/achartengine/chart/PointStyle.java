/*
 * Stand-in for AChartEngine's org.achartengine.chart.PointStyle: the marker drawn at each point of a line.
 */
package org.achartengine.chart;

public enum PointStyle {
    X, CIRCLE, TRIANGLE, SQUARE, DIAMOND, POINT
}
