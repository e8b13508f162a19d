/*
 * Wraps a ChartCircle drawing as a widget and feeds it numeric text: setValue pushes a new current
 * value and redraws, while show() applies the stored max and value before a single redraw.
 */
package com.garrevan.view.widget;

import android.content.Context;
import android.text.TextUtils;

import com.garrevan.view.custom.ChartCircle;

public class ChartCircleView extends BaseView {

	private String maxData;

	public ChartCircleView(Context context) {
		super(context);
		view = new ChartCircle(context);
		view.setId(viewIdCounter);
	}

	@Override
	public void setValue(String value, boolean tmp) {
		super.setValue(value, tmp);
		ChartCircle chartCircle = (ChartCircle) view;
		// An empty value leaves the chart's current setting in place; other values must be numeric text.
		if (!TextUtils.isEmpty(value)) {
			chartCircle.setCurrData(Float.parseFloat(value));
		}
		chartCircle.refreshChart();
	}

	@Override
	public void show() {
		super.show();
		ChartCircle chartCircle = (ChartCircle) view;
		// The maximum goes in before the current value, and both are set before the single
		// refreshChart call below.
		if (!TextUtils.isEmpty(maxData)) {
			chartCircle.setMaxData(Float.parseFloat(maxData));
		}
		if (!TextUtils.isEmpty(value)) {
			chartCircle.setCurrData(Float.parseFloat(value));
		}
		chartCircle.refreshChart();
	}
}
