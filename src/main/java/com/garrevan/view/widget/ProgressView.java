package com.garrevan.view.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.garrevan.base.util.Util;

/**
 * A horizontal bar showing value between min and max, optionally with a pointer (the thumb) at
 * the current value. It only shows the value: touches do not move it.
 */
public class ProgressView extends BaseView {
	private String showPointer = "false";

	public ProgressView(Context context) {
		super(context);
		view = new SeekBar(context);
		view.setId(viewIdCounter);
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
	}

	@Override
	public void setValue(String value, boolean tmp) {
		super.setValue(value, tmp);
		applyRange();
	}

	@Override
	public void setMin(String min, boolean tmp) {
		super.setMin(min, tmp);
		applyRange();
	}

	@Override
	public void setMax(String max, boolean tmp) {
		super.setMax(max, tmp);
		applyRange();
	}

	public void setShowPointer(boolean show) {
		showPointer = String.valueOf(show);
		((SeekBar) view).getThumb().mutate().setAlpha(show ? 255 : 0);
	}

	/**
	 * The bar runs from 0 to max - min, so value v sits at v - min.
	 */
	private void applyRange() {
		int minValue = Util.isDigit(min) ? (int) Double.parseDouble(min) : 0;
		int maxValue = Util.isDigit(max) ? (int) Double.parseDouble(max) : 100;
		SeekBar bar = (SeekBar) view;
		bar.setMax(maxValue - minValue);
		if (Util.isDigit(operaValue)) {
			bar.setProgress((int) Double.parseDouble(operaValue) - minValue);
		}
	}

	@Override
	public void show() {
		super.show();
		if (colorValue != null) {
			((SeekBar) view).setProgressTintList(ColorStateList.valueOf(Color.parseColor(colorValue)));
		}
		applyRange();
		setShowPointer(Boolean.parseBoolean(showPointer));
	}
}
