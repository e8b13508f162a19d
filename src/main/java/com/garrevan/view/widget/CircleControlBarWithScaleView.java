/*
 * Turns a CircleControlBarWithScale, a circular control with a thumb, scale text and a unit, into
 * a configurable widget that reports user drags. Setters update the control at once, show() pushes
 * every stored setting before one refreshView, and setEventListener routes the control's touch
 * callbacks to the actions of matching listeners. During a drag, the control's current data is
 * written to operaValue before each action runs, and getValue returns operaValue, so actions read
 * the dragged value. The current value is parsed as an integer, while min and max are parsed as
 * floats.
 */
package com.garrevan.view.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.garrevan.base.util.Log;
import com.garrevan.view.custom.CircleControlBarWithScale;
import com.garrevan.view.domain.Listener;
import com.garrevan.view.util.ActionUtil;

public class CircleControlBarWithScaleView extends BaseView {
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
	private String colorPercent;
	private String onColor;// 选中颜色,

	private String startAngle;
	private String sweepAngle;

	private String thumbBgImg;
	private String thumbWidth;
	private String thumbHeight;

	private String textMargin;
	private String textSize;
	private String textColor;
	private String unit;

	public CircleControlBarWithScaleView(Context context) {
		super(context);
		view = new CircleControlBarWithScale(context);
		view.setId(viewIdCounter);
	}

	@Override
	public void setValue(String value, boolean tmp) {
		super.setValue(value, tmp);
		// Only integer text is accepted: "1.5" fails Integer.valueOf and is logged, and the
		// control keeps its previous data but is still refreshed. Empty text does nothing at all.
		if (!TextUtils.isEmpty(value)) {
			CircleControlBarWithScale CircleControlBar = (CircleControlBarWithScale) view;
			try {
				if (!TextUtils.isEmpty(value)) {
					CircleControlBar.setCurrData(Integer.valueOf(value));
				}
			} catch (NumberFormatException e) {
				Log.e("CircleControlBar", "setValue error:" + e.getMessage());
			}
			CircleControlBar.refreshView();
		}
	}

	@Override
	public String getValue() {
		return operaValue;
	}

	@Override
	public void setEnable(String enable, boolean tmp) {
		// Besides the base handling, "true" and "false" switch touch input on or off; any other
		// text leaves touchability unchanged.
		super.setEnable(enable, tmp);
		if (!TextUtils.isEmpty(enable)) {
			if ("true".equals(enable)) {
				((CircleControlBarWithScale) view).setTouchable(true);
			} else if ("false".equals(enable)) {
				((CircleControlBarWithScale) view).setTouchable(false);
			}
		}
	}

	@Override
	public void setBkImg(String bkImg, boolean tmp) {
		// tmp is ignored. A leading "#" marks colour text and anything else is loaded as an image;
		// setShowBackground is not touched here, unlike in show().
		if (!TextUtils.isEmpty(bkImg)) {
			CircleControlBarWithScale circleControlBar = (CircleControlBarWithScale) view;
			if (bkImg.startsWith("#")) {
				circleControlBar.setmBackColor(bkImg);
			} else {
				Drawable drawable = loadImg(bkImg);
				circleControlBar.setDrawable(drawable);
			}
			circleControlBar.refreshView();
		}
	}

	@Override
	public void setBkRGBColor(int r, int g, int b) {
		CircleControlBarWithScale circleControlBar = (CircleControlBarWithScale) view;
		circleControlBar.setBkRGBColor(r, g, b);
		circleControlBar.refreshView();
	}

	@Override
	public void setMin(String min, boolean tmp) {
		// If the text is not a float, the exception is printed and super.setMin is skipped, so
		// neither the control nor the stored min changes.
		try {
			if (!TextUtils.isEmpty(min)) {
				((CircleControlBarWithScale) view).setmMin(Float.parseFloat(min));
			}
			super.setMin(min, tmp);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setMax(String max, boolean tmp) {
		// Same rule as setMin: unparseable text leaves both the control's maximum and the stored
		// max as they were.
		try {
			if (!TextUtils.isEmpty(max)) {
				((CircleControlBarWithScale) view).setmMax(Float.parseFloat(max));
			}
			super.setMax(max, tmp);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setEventListener() {
		((CircleControlBarWithScale) view)
				.setOnCircleProgressChangeListener(new CircleControlBarWithScale.OnCircleProgressChangeListener() {
					@Override
					public void onStopTrackingTouch(CircleControlBarWithScale CircleControlBar, int progress) {
						if (listeners != null) {
							for (Listener listener : listeners) {
								if (listener.getType().equals("up")) {
									// operaValue is written before performAction so that the
									// action can read it through getValue.
									operaValue = String.valueOf(CircleControlBar.getCurrData());
									ActionUtil.performAction(xmlContainer, listener.getCondition());
								}
							}
						}
					}

					@Override
					public void onStartTrackingTouch(CircleControlBarWithScale CircleControlBar, int progress) {
						if (listeners != null) {
							for (Listener listener : listeners) {
								if (listener.getType().equals("move")) {
									operaValue = String.valueOf(CircleControlBar.getCurrData());
									ActionUtil.performAction(xmlContainer, listener.getCondition());
								}
							}
						}
					}

					@Override
					public void onProgressChanged(CircleControlBarWithScale CircleControlBar, int progress) {
						if (listeners != null) {
							for (Listener listener : listeners) {
								if (listener.getType().equals("move") || listener.getType().equals("change")) {
									// With both a "move" and a "change" listener registered, one
									// progress step runs both actions, each after refreshing
									// operaValue.
									operaValue = String.valueOf(CircleControlBar.getCurrData());
									ActionUtil.performAction(xmlContainer, listener.getCondition());
								}
							}
						}
					}
				});
	}

	public void setShowProgress(String showProgress, boolean tmp) {
		// tmp applies the setting now without storing it, so a later show() goes back to the
		// stored text; text other than "true" or "false" only triggers a refresh.
		if (!tmp) {
			this.showProgress = showProgress;
		}
		if (!TextUtils.isEmpty(showProgress)) {
			if ("true".equals(showProgress)) {
				((CircleControlBarWithScale) view).setShowProgress(true);
			} else if ("false".equals(showProgress)) {
				((CircleControlBarWithScale) view).setShowProgress(false);
			}
			((CircleControlBarWithScale) view).refreshView();
		}
	}

	public void setOnColor(String onColor, boolean tmp) {
		if (!tmp) {
			this.onColor = onColor;
		}
		if (!TextUtils.isEmpty(onColor)) {
			((CircleControlBarWithScale) view).setmOnColor(onColor);
			((CircleControlBarWithScale) view).refreshView();
		}
	}

	public void setColorPercent(String colorPercent, boolean tmp) {
		// The colour-percent text is passed through unparsed; as with setOnColor, tmp keeps it out
		// of the field that show() reapplies.
		if (!tmp) {
			this.colorPercent = colorPercent;
		}
		if (!TextUtils.isEmpty(colorPercent)) {
			((CircleControlBarWithScale) view).setColorPercent(colorPercent);
			((CircleControlBarWithScale) view).refreshView();
		}
	}

	@Override
	public void show() {
		// bkImg is hidden from the base show() and restored afterwards, so the background is
		// applied only by the branch below, to the control itself.
		String tmpBkImg = bkImg;
		bkImg = null;
		super.show();
		bkImg = tmpBkImg;

		CircleControlBarWithScale circleControlBar = (CircleControlBarWithScale) view;
		if (!TextUtils.isEmpty(bkImg)) {
			if (bkImg.startsWith("#")) {
				circleControlBar.setmBackColor(bkImg);
				circleControlBar.setShowBackground(true);
			} else {
				Drawable drawable = loadImg(bkImg);
				if (drawable != null) {
					circleControlBar.setDrawable(drawable);
					circleControlBar.setShowBackground(true);
				}
			}
		}
		if (!TextUtils.isEmpty(margin)) {
			circleControlBar.setmMargin((int) xmlContainer.getValue(margin));
		}

		if (!TextUtils.isEmpty(thumbWidth)) {
			circleControlBar.setThumbWidth((int) xmlContainer.getValue(thumbWidth));
		}
		if (!TextUtils.isEmpty(thumbHeight)) {
			circleControlBar.setThumbHeight((int) xmlContainer.getValue(thumbHeight));
		}
		if (!TextUtils.isEmpty(unit)) {
			circleControlBar.setUnit(unit);
		}
		if (!TextUtils.isEmpty(thumbBgImg)) {
			// This branch refreshes right after setting the thumb image, in addition to the final
			// refresh at the end of show().
			Drawable drawable = loadImg(thumbBgImg);
			circleControlBar.setmThumbBitmap(drawable);
			circleControlBar.refreshView();
		}
		if (!TextUtils.isEmpty(textMargin)) {
			circleControlBar.setmTextMargin((int) xmlContainer.getValue(textMargin));
		}
		if (!TextUtils.isEmpty(textSize)) {
			// Text size keeps the float from getValue; the other sizes here are truncated to int,
			// so 12.7 becomes 12.
			circleControlBar.setTextSize(xmlContainer.getValue(textSize));
		}
		if (!TextUtils.isEmpty(textColor)) {
			circleControlBar.setTextColor(textColor);
		}

		// 进度条宽度
		if (!TextUtils.isEmpty(progressWidth)) {
			circleControlBar.setmProgressWidth((int) xmlContainer.getValue(progressWidth));
		}
		// 进度条颜色
		if (!TextUtils.isEmpty(onColor)) {
			circleControlBar.setmOnColor(onColor);
		}
		if (!TextUtils.isEmpty(colorPercent)) {
			circleControlBar.setColorPercent(colorPercent);
		}
		if (!TextUtils.isEmpty(offColor)) {
			circleControlBar.setmOffColor(offColor);
		}
		if (!TextUtils.isEmpty(perAngle)) {
			circleControlBar.setmPerAngle(Integer.parseInt(perAngle));
		}
		// The range is set before the current value, so the value arrives after max and min are in
		// place.
		if (!TextUtils.isEmpty(max)) {
			circleControlBar.setmMax(Float.parseFloat(max));
		}
		if (!TextUtils.isEmpty(min)) {
			circleControlBar.setmMin(Float.parseFloat(min));
		}

		if (!TextUtils.isEmpty(value)) {
			// Non-integer value text is logged and skipped, as in setValue.
			try {
				circleControlBar.setCurrData(Integer.valueOf(value));
			} catch (NumberFormatException e) {
				Log.e("CircleControlBar", "show value error:" + e.getMessage());
			}
		}

		if (!TextUtils.isEmpty(startAngle)) {
			circleControlBar.setmStartAngle(Integer.parseInt(startAngle));
		}
		if (!TextUtils.isEmpty(sweepAngle)) {
			circleControlBar.setmSweepAngle(Integer.parseInt(sweepAngle));
		}
		if (!TextUtils.isEmpty(perWidth)) {
			circleControlBar.setmPerWidth((int) xmlContainer.getValue(perWidth));
		}
		if (!TextUtils.isEmpty(outArcWidth)) {
			circleControlBar.setmOutArcWidth((int) xmlContainer.getValue(outArcWidth));
		}
		if (!TextUtils.isEmpty(outArcColor)) {
			circleControlBar.setmOutArcColor(outArcColor);
		}
		if (!TextUtils.isEmpty(showProgress)) {
			circleControlBar.setShowProgress(Boolean.parseBoolean(showProgress));
		}
		circleControlBar.refreshView();
	}

	/**
	 * Redraws the control without reapplying any stored settings.
	 */
	public void refresh() {
		((CircleControlBarWithScale) view).refreshView();
	}
}
