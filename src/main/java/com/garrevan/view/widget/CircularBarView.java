/*
 * Wraps a CircularSeekBar as a widget whose value can span several turns. Range and value are
 * parsed as integers and pushed to the bar, and setMin and setMax reapply the current value after
 * changing the range. show() initialises the bar with the rounded width, height and stroke plus
 * the pointer, then applies angles, range and progress. Touch callbacks write the turn-adjusted
 * total into value, which getValue returns, and then run the matching listener's action.
 */
package com.garrevan.view.widget;

import android.content.Context;

import com.garrevan.base.util.Util;
import com.garrevan.view.custom.CircularSeekBar;
import com.garrevan.view.domain.Listener;
import com.garrevan.view.util.ActionUtil;

public class CircularBarView extends BaseView {

	private String pointer = null;

	private String startAngle = null;
	private String endAngle = null;
	private String opera = null;

	private Listener downListener = null;
	private Listener upListener = null;
	private Listener moveListener = null;

	public CircularBarView(Context context) {
		super(context);
		view = new CircularSeekBar(context);
		view.setId(viewIdCounter);
	}

	@Override
	public void setEnable(String enable, boolean tmp) {
		super.setEnable(enable, tmp);
		// Any text other than "true" disables the bar.
		if (enable.equals("true")) {
			((CircularSeekBar) view).setEnabled(true);
		} else {
			((CircularSeekBar) view).setEnabled(false);
		}
	}

	@Override
	public void setBkImg(String bkImg, boolean tmp) {
		// The literal text "null" clears the view background; "#" text goes to the bar as a
		// colour, and anything else is loaded as an image for the view background.
		if (bkImg.equals("null")) {
			Util.setBackgroundCompatible(view, null);
		} else if (bkImg.startsWith("#")) {
			((CircularSeekBar) view).setBkImg(bkImg);
		} else {
			Util.setBackgroundCompatible(view, loadImg(bkImg));
		}
	}

	@Override
	public void setValue(String value, boolean tmp) {
		super.setValue(value, tmp);
		((CircularSeekBar) view).setProgress(Integer.parseInt(value));
	}

	@Override
	public String getValue() {
		// String.valueOf turns a null value into the text "null".
		return String.valueOf(value);
	}

	@Override
	public void setMin(String min, boolean tmp) {
		super.setMin(min, tmp);
		CircularSeekBar cSeekBar = (CircularSeekBar) view;
		cSeekBar.setMin(Integer.parseInt(min));
		// The progress is reapplied after the range change, so the bar shows the stored value
		// against the new bounds.
		if (value != null) {
			cSeekBar.setProgress(Integer.parseInt(value));
		}
	}

	@Override
	public void setMax(String max, boolean tmp) {
		super.setMax(max, tmp);
		CircularSeekBar cSeekBar = (CircularSeekBar) view;
		cSeekBar.setMax(Integer.parseInt(max));
		if (value != null) {
			cSeekBar.setProgress(Integer.parseInt(value));
		}
	}

	public void setShowPointer(boolean show) {
		((CircularSeekBar) view).setShowPointer(show);
	}

	@Override
	protected void setEventListener(final Listener listener) {
		// Only "down", "up" and "move" install a change listener, and each call installs one that
		// handles every such listener registered so far.
		if (listener.getType().equals("down") || listener.getType().equals("up")
				|| listener.getType().equals("move")) {
			if (listener.getType().equals("down")) {
				downListener = listener;
			} else if (listener.getType().equals("up")) {
				upListener = listener;
			} else {
				moveListener = listener;
			}
			((CircularSeekBar) view).setOpera(true);
			((CircularSeekBar) view)
			.setOnCircularSeekBarChangeListener(new CircularSeekBar.OnCircularSeekBarChangeListener() {

				@Override
				public void onStopTrackingTouch(CircularSeekBar circularSeekBar,
						int progress, boolean fromUser, int circleNum) {
					if (upListener != null) {
						// The total counts full turns. With max 100, circleNum 2 and progress 30,
						// the value is 130. The bar's own max stands when none is configured.
						value = String.valueOf(((circleNum - 1) * circularSeekBar.getMax())
								+ progress);
						ActionUtil.performAction(xmlContainer,
								upListener.getCondition());
					}
				}

				@Override
				public void onStartTrackingTouch(CircularSeekBar seekBar) {
					// Touch start only runs the down action; value is not updated here.
					if (downListener != null) {
						ActionUtil.performAction(xmlContainer,
								downListener.getCondition());
					}
				}

				@Override
				public void onProgressChanged(CircularSeekBar circularSeekBar,
						int progress, boolean fromUser, int circleNum) {
					if (moveListener != null) {
						// Same turn arithmetic as on release: with max 100, circleNum 1 and
						// progress 40, the value is 40.
						value = String.valueOf(((circleNum - 1) * circularSeekBar.getMax())
								+ progress);
						ActionUtil.performAction(xmlContainer,
								moveListener.getCondition());
					}
				}
			});
		}
	}

	@Override
	public void show() {
		super.show();
		CircularSeekBar cSeekBar = (CircularSeekBar) view;
		// Device and init come before the other setters, which then act on the initialised bar.
		cSeekBar.setDevice(xmlContainer.getDevice());
		cSeekBar.init(Util.getRound(w), Util.getRound(h), Util.getRound(stroke),
				pointer);
		// Operation is on only when opera holds text other than "false"; with opera unset, this
		// also turns off the operation that setEventListener switched on.
		if (opera == null || opera.equals("false")) {
			cSeekBar.setOpera(false);
		} else {
			cSeekBar.setOpera(true);
		}
		if (startAngle != null) {
			cSeekBar.setStartAngle(Integer.parseInt(startAngle));
		}
		if (endAngle != null) {
			cSeekBar.setEndAngle(Integer.parseInt(endAngle));
		}
		// Min, then max, then progress: the value is set only after both bounds.
		if (min != null) {
			cSeekBar.setMin(Integer.parseInt(min));
		}
		if (max != null) {
			cSeekBar.setMax(Integer.parseInt(max));
		}
		if (value != null) {
			cSeekBar.setProgress(Integer.parseInt(value));
		}
	}
}
