package com.garrevan.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.garrevan.base.util.Util;
import com.garrevan.view.domain.Listener;
import com.garrevan.view.util.ActionUtil;

/**
 * A slider from min to max with a tag text under it. The thumb (pointer) can be hidden, and
 * moveMin/moveMax keep it inside a narrower range. Listeners: down, move, up and change (on
 * release).
 */
public class SeekbarView extends BaseView {
	private String showTag = "false";
	private String pointer = "true";
	private String tag = null;
	private String moveMin = null;
	private String moveMax = null;

	private SeekBar seekBar;
	private android.widget.TextView tagView;

	public SeekbarView(Context context) {
		super(context);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		seekBar = new SeekBar(context);
		tagView = new android.widget.TextView(context);
		tagView.setGravity(Gravity.CENTER);
		layout.addView(seekBar);
		layout.addView(tagView);
		view = layout;
		view.setId(viewIdCounter);
	}

	private int minValue() {
		return Util.isDigit(min) ? (int) Double.parseDouble(min) : 0;
	}

	private int maxValue() {
		return Util.isDigit(max) ? (int) Double.parseDouble(max) : 100;
	}

	@Override
	public void setValue(String value, boolean tmp) {
		super.setValue(value, tmp);
		refresh();
	}

	public void setMoveMax(String moveMax) {
		this.moveMax = moveMax;
	}

	public void setMoveMin(String moveMin) {
		this.moveMin = moveMin;
	}

	public void setPointer(String pointer, boolean tmp) {
		if (!tmp)
			this.pointer = pointer;
		seekBar.getThumb().mutate().setAlpha("false".equals(pointer) ? 0 : 255);
	}

	public void setShowTag(String showTag, boolean tmp) {
		if (!tmp)
			this.showTag = showTag;
		tagView.setVisibility("true".equals(showTag) ? View.VISIBLE : View.GONE);
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	/**
	 * Puts range, value and tag text on the screen again.
	 */
	public void refresh() {
		seekBar.setMax(maxValue() - minValue());
		if (Util.isDigit(operaValue)) {
			seekBar.setProgress((int) Double.parseDouble(operaValue) - minValue());
		}
		if (tag != null) {
			tagView.setText(tag);
		}
	}

	@Override
	public void setEventListener() {
		super.setEventListener();
		if (listeners == null)
			return;
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
				if (!fromUser)
					return;
				int v = progress + minValue();
				if (Util.isDigit(moveMax) && v > Double.parseDouble(moveMax)) {
					bar.setProgress((int) Double.parseDouble(moveMax) - minValue());
					return;
				}
				if (Util.isDigit(moveMin) && v < Double.parseDouble(moveMin)) {
					bar.setProgress((int) Double.parseDouble(moveMin) - minValue());
					return;
				}
				operaValue = String.valueOf(v);
				fire("move");
			}

			@Override
			public void onStartTrackingTouch(SeekBar bar) {
				fire("down");
			}

			@Override
			public void onStopTrackingTouch(SeekBar bar) {
				operaValue = String.valueOf(bar.getProgress() + minValue());
				fire("up");
				fire("change");
			}
		});
	}

	private void fire(String type) {
		for (Listener listener : listeners) {
			if (listener.getType().equals(type)) {
				ActionUtil.performAction(xmlContainer, listener.getCondition());
			}
		}
	}

	@Override
	public void show() {
		super.show();
		if (colorValue != null) {
			tagView.setTextColor(Color.parseColor(colorValue));
		}
		setPointer(pointer, true);
		setShowTag(showTag, true);
		refresh();
	}
}
