/*
 * Configures a CircleWave progress drawing from text settings. The setters apply numeric text only
 * when it passes Util.isDigit, and only then call Integer.parseInt. show() first sizes the wave
 * from the rounded width and height, then applies range, colours, speed, border, progress and
 * background before one refreshView. getValue reports operaValue, which show() sets to the
 * configured value.
 */
package com.garrevan.view.widget;

import android.content.Context;
import android.text.TextUtils;

import com.garrevan.base.util.Util;
import com.garrevan.view.custom.CircleWave;

public class CircleWaveView extends BaseView {

	private String borderColor;
	private String speed;
	private String borderWidth;

	public CircleWaveView(Context context) {
		super(context);
		view = new CircleWave(context);
		view.setId(viewIdCounter);
	}

	@Override
	public void setValue(String value, boolean tmp) {
		super.setValue(value, tmp);
		// Text failing Util.isDigit is ignored, so the wave keeps its old progress and is not
		// refreshed.
		if (Util.isDigit(value)) {
			((CircleWave) view).setProgress(Integer.parseInt(value));
			((CircleWave) view).refreshView();
		}
	}

	public void setSpeed(String speed, boolean tmp) {
		// A temporary speed is dropped entirely: neither the field nor the wave changes when tmp
		// is true.
		if (!tmp) {
			this.speed = speed;
			((CircleWave) view).setSpeed((int) xmlContainer.getValue(speed));
		}
	}

	@Override
	public void setMin(String min, boolean tmp) {
		super.setMin(min, tmp);
		if (Util.isDigit(min)) {
			((CircleWave) view).setMin(Integer.parseInt(min));
		}

	}

	@Override
	public void setMax(String max, boolean tmp) {
		super.setMax(max, tmp);
		if (Util.isDigit(max)) {
			((CircleWave) view).setMax(Integer.parseInt(max));
		}
	}

	@Override
	public void setColor(String color, boolean tmp) {
		super.setColor(color, tmp);
		if (!TextUtils.isEmpty(color)) {
			((CircleWave) view).setColor(color);
		}
	}

	public void setBorderColor(String borderColor, boolean tmp) {
		// tmp is ignored and the borderColor field is left as it was, so a later show() reapplies
		// the field's earlier colour.
		if (!TextUtils.isEmpty(borderColor)) {
			((CircleWave) view).setBorderColor(borderColor);
		}
	}

	@Override
	public String getValue() {
		return operaValue;
	}

	@Override
	public void show() {
		super.show();
		CircleWave circleWave = (CircleWave) view;
		// init receives the rounded size before any other setting is applied.
		circleWave.init(Util.getRound(w), Util.getRound(h));
		if (!TextUtils.isEmpty(max)) {
			circleWave.setMax(Integer.parseInt(max));
		}
		if (!TextUtils.isEmpty(min)) {
			circleWave.setMin(Integer.parseInt(min));
		}
		if (!TextUtils.isEmpty(colorValue)) {
			circleWave.setColor(colorValue);
		}
		if (!TextUtils.isEmpty(speed)) {
			circleWave.setSpeed((int) xmlContainer.getValue(speed));
		}
		if (!TextUtils.isEmpty(borderWidth)) {
			circleWave.setBorderMargin((int) xmlContainer.getValue(borderWidth));
		}
		if (!TextUtils.isEmpty(borderColor)) {
			circleWave.setBorderColor(borderColor);
		}
		if (!TextUtils.isEmpty(value) && Util.isDigit(value)) {
			circleWave.setProgress(Integer.parseInt(value));
		}
		if (!TextUtils.isEmpty(bkImg)) {
			circleWave.setDrawable(loadImg(bkImg));
		}
		// operaValue mirrors the configured value, which getValue returns.
		operaValue = value;
		circleWave.refreshView();
	}
}
