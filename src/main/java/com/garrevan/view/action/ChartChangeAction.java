/*
 * Extends the widget change with chart options: after the inherited perform has applied the common
 * attributes and found targetView, it sets the updating mode, y-axis maximum, x labels, line or
 * bar data, an image url and an optional reset on the ChartView.
 */
package com.garrevan.view.action;

import android.content.Context;

import com.garrevan.view.service.XmlContainer;
import com.garrevan.view.widget.ChartView;

/**
 * 图形修改相关操作
 */
public class ChartChangeAction extends ChangeAction {

	/** 是否是接着绘制 */
	private String updating = "false";

	/** 是否重置 */
	private String reset = "false";

	/** 是否更新老数据 */
	private String updateOld = "false";

	/** x轴数据 */
	private String xValues;

	/** y轴数据 */
	private String yValues;

	/** 在刷新图形的同时刷新字符串集合 */
	private String values;

	/** 要设置的x轴的文字 */
	private String xTextLabels;

	/** 要设置的y轴的最大值 */
	private String yAxisMax;

	@Override
	public boolean perform(XmlContainer container, Context context, Object... args) {
		if (super.perform(container, context, args)) {
			ChartView chartView = ((ChartView) targetView);

			if (chartView.getmRenderer() == null) {
				return false;
			}

			if (updating != null) { // 是否接着绘制
				chartView.setUpdating(Boolean.parseBoolean(updating));
			}
			if (yAxisMax != null) {// 设置y轴最大值
				double yAxisMaxValue = Double.parseDouble(getRealValue(container, yAxisMax, decimal, round));
				boolean chartUpdating = Boolean.parseBoolean(updating);
				// While updating is true the y maximum only grows: with a current maximum of 50, a
				// value of 40 is ignored and 80 is applied; otherwise the value is set as given.
				if (chartUpdating) {
					if (yAxisMaxValue > chartView.getYAxisMax()) {
						chartView.setYAxisMax(yAxisMaxValue);
					}
				} else {
					chartView.setYAxisMax(yAxisMaxValue);
				}
			}

			if (xTextLabels != null) {
				chartView.setXtextLabels(getRealValue(container, xTextLabels, decimal, round));
			}

			if ("line".equals(chartView.getType())) {
				// Line data needs both xValues and yValues, each resolved; bar data is passed as
				// the raw values string.
				if (xValues != null && yValues != null) {
					String xValuesString = getRealValue(container, xValues, decimal, round);
					String yValuesString = getRealValue(container, yValues, decimal, round);

					chartView.updateLineChart(xValuesString, yValuesString, Boolean.parseBoolean(updateOld)); // 动态折线图,会刷新图形界面
				}
			} else if ("bar".equals(chartView.getType())) {
				if (values != null) {
					chartView.updateBarChart(values);
				}
			}

			if (url != null) {
				chartView.setUrl(url);
				chartView.refresh();
			}

			// reset runs last, after any new data or url above.
			if (Boolean.parseBoolean(reset)) {
				chartView.reset();
			}

		}
		return true;
	}

}
