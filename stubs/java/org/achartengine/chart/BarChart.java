/*
 * Stand-in for AChartEngine's org.achartengine.chart.BarChart (no Maven registry serves AChartEngine):
 * only the bar chart kinds ChartFactory.getBarChartView takes.
 */
package org.achartengine.chart;

public class BarChart {
    public enum Type {
        DEFAULT
    }
}
