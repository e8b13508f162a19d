/*
 * Binds text settings to a CircleBar gauge. Setters called after display update the bar at once
 * and refresh it, while show() pushes every stored setting in a fixed order and ends with one
 * refreshView. Lengths go through xmlContainer.getValue and are cast to int, angles are parsed as
 * integers, and range and value are parsed as floats. A setter's tmp flag decides whether its text
 * is also kept for the next show().
 */
package com.garrevan.view.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.garrevan.base.util.Log;
import com.garrevan.view.custom.CircleBar;

public class CircleBarView extends BaseView {
	private String perAngle;
	private String showProgress;
	private String margin;// 刻度线与控件边界间距,

	/* 圆圈宽度 */
	private String perWidth;

	/* 背景弧度 */
	private String outArcWidth;
	private String outArcColor;

	private String progressWidth; // 进度条宽度,

	private String offColor;// 未选择颜色,
	private String onColor;// 选中颜色,

	private String startAngle;
	private String sweepAngle;

	public CircleBarView(Context context) {
		super(context);
		view = new CircleBar(context);
		view.setId(viewIdCounter);
	}

	@Override
	public void setValue(String value, boolean tmp) {
		super.setValue(value, tmp);
		// Empty text skips both the update and the refresh; text that fails to parse as a float is
		// logged, and the bar is still refreshed with its previous data.
		if (!TextUtils.isEmpty(value)) {
			CircleBar CircleBar = (CircleBar) view;
			try {
				if (!TextUtils.isEmpty(value)) {
					CircleBar.setCurrData(Float.parseFloat(value));
				}
			} catch (NumberFormatException e) {
				Log.e("CircleBarView", "setValue error:" + e.getMessage());
			}
			CircleBar.refreshView();

		}
	}

	@Override
	public void setBkImg(String bkImg, boolean tmp) {
		if (!TextUtils.isEmpty(bkImg)) {
			CircleBar circleBar = (CircleBar) view;
			if (bkImg.startsWith("#")) {
				circleBar.setmBackColor(bkImg);
			} else {
				Drawable drawable = loadImg(bkImg);
				circleBar.setDrawable(drawable);
			}
			circleBar.refreshView();
		}
	}

	@Override
	public void setBkRGBColor(int r, int g, int b) {
		CircleBar circleBar = (CircleBar) view;
		circleBar.setBkRGBColor(r, g, b);
		circleBar.refreshView();
	}

	public void setShowProgress(String showProgress, boolean tmp) {
		// With tmp set, the bar changes now but the field keeps its old text, so the next show()
		// restores it. Text other than "true" or "false" still triggers a refresh without changing
		// anything.
		if (!tmp) {
			this.showProgress = showProgress;
		}
		if (!TextUtils.isEmpty(showProgress)) {
			if ("true".equals(showProgress)) {
				((CircleBar) view).setShowProgress(true);
			} else if ("false".equals(showProgress)) {
				((CircleBar) view).setShowProgress(false);
			}
			((CircleBar) view).refreshView();
		}
	}

	public void setOnColor(String onColor, boolean tmp) {
		if (!tmp) {
			this.onColor = onColor;
		}
		if (!TextUtils.isEmpty(onColor)) {
			((CircleBar) view).setmOnColor(onColor);
			((CircleBar) view).refreshView();
		}
	}

	@Override
	public void show() {
		// bkImg is hidden from the base show() call and then restored, so the background is
		// applied only by the branch below, to the bar itself.
		String tmpBkImg = bkImg;
		bkImg = null;
		super.show();
		bkImg = tmpBkImg;
		CircleBar circleBar = (CircleBar) view;
		if (!TextUtils.isEmpty(bkImg)) {
			if (bkImg.startsWith("#")) {
				circleBar.setmBackColor(bkImg);
				circleBar.setShowBackground(true);
			} else {
				Drawable drawable = loadImg(bkImg);
				if (drawable != null) {
					circleBar.setDrawable(drawable);
					circleBar.setShowBackground(true);
				}
			}
		}
		if (!TextUtils.isEmpty(margin)) {
			// The cast truncates: a size that resolves to 12.7 becomes 12.
			circleBar.setmMargin((int) xmlContainer.getValue(margin));
		}
		// 进度条宽度
		if (!TextUtils.isEmpty(progressWidth)) {
			circleBar.setmProgressWidth((int) xmlContainer.getValue(progressWidth));
		}
		// 进度条颜色
		if (!TextUtils.isEmpty(onColor)) {
			circleBar.setmOnColor(onColor);
		}
		if (!TextUtils.isEmpty(offColor)) {
			circleBar.setmOffColor(offColor);
		}
		if (!TextUtils.isEmpty(perAngle)) {
			circleBar.setmPerAngle(Integer.parseInt(perAngle));
		}
		// Max and min are set before the current value, so the value is handed over after the
		// range is in place.
		if (!TextUtils.isEmpty(max)) {
			circleBar.setmMax(Float.parseFloat(max));
		}
		if (!TextUtils.isEmpty(min)) {
			circleBar.setmMin(Float.parseFloat(min));
		}

		if (!TextUtils.isEmpty(value)) {
			try {
				circleBar.setCurrData(Float.parseFloat(value));
			} catch (NumberFormatException e) {
				Log.e("CircleBarView", "show value error:" + e.getMessage());
			}
		}

		if (!TextUtils.isEmpty(startAngle)) {
			circleBar.setmStartAngle(Integer.parseInt(startAngle));
		}
		if (!TextUtils.isEmpty(sweepAngle)) {
			circleBar.setmSweepAngle(Integer.parseInt(sweepAngle));
		}
		if (!TextUtils.isEmpty(perWidth)) {
			circleBar.setmPerWidth((int) xmlContainer.getValue(perWidth));
		}
		if (!TextUtils.isEmpty(outArcWidth)) {
			circleBar.setmOutArcWidth((int) xmlContainer.getValue(outArcWidth));
		}
		if (!TextUtils.isEmpty(outArcColor)) {
			circleBar.setmOutArcColor(outArcColor);
		}
		if (!TextUtils.isEmpty(showProgress)) {
			circleBar.setShowProgress(Boolean.parseBoolean(showProgress));
		}
		circleBar.refreshView();
	}
}
