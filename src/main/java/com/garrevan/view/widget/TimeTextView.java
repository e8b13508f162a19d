/*
 * Shows a count of seconds as a clock-style string. setText, setValue and show() all build it
 * through getTimeString, which splits the seconds into hours, minutes and seconds and puts them
 * into the format pattern. That method then wraps the result with the evaluated prefix and suffix.
 * fill and filter are read with Boolean.parseBoolean: fill pads parts below ten with a zero, and
 * filter removes zero-valued parts from the pattern before they are substituted.
 */
package com.garrevan.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.garrevan.base.util.Log;
import com.garrevan.base.util.Util;
import com.garrevan.view.custom.MyTextView;
import com.garrevan.view.service.I18nManager;
import com.garrevan.view.util.ParserUtil;

public class TimeTextView extends BaseView {
	/**
	 * The first 'h', 'm' and 's' in the pattern are replaced by the parts; a pattern starting with
	 * '@' is looked up through I18nManager for the container's device.
	 */
	private String format = "h:m:s";
	private String fill = "true";
	private String filter = "false";

	private String prefix;
	private String suffix;
	private String fontFace;

	public TimeTextView(Context c) {
		super(c);
		view = new MyTextView(context, null);
		view.setId(viewIdCounter);
	}

	@Override
	public View updateView(View vv) {
		if (vv == null)
			vv = new android.widget.TextView(context);
		return super.updateView(vv);
	}

	@Override
	public void setText(String value, boolean temp) {
		super.setText(value, temp);
		((android.widget.TextView) view).setText(getTimeString(value));
	}

	@Override
	public void setValue(String value, boolean temp) {
		super.setValue(value, temp);
		// Empty values are skipped, so the widget keeps its previous text.
		if (!TextUtils.isEmpty(value)) {
			((android.widget.TextView) view).setText(getTimeString(value));
		}
	}

	@Override
	public void show() {
		super.show();
		android.widget.TextView tv = (android.widget.TextView) view;
		if (text != null) {
			tv.setText(getTimeString(ParserUtil.calcExpress(xmlContainer, text, 0, null)));
		}

		if (size != -100000)
			tv.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, size);

		if (colorValue != null)
			tv.setTextColor(Color.parseColor(colorValue));

		if (styleValue != null) {
			TextPaint tp = tv.getPaint();
			if (styleValue.equals("bold"))
				tp.setFakeBoldText(true);
		}

		if (fontFace != null) {
			Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontFace);
			tv.setTypeface(tf);
		}

		if (gravity != null) {
			int gra = 0;
			if (gravity.replace("hcenter", "").replace("vcenter", "").contains("center"))
				gra = gra | Gravity.CENTER;
			if (gravity.contains("hcenter"))
				gra = gra | Gravity.CENTER_HORIZONTAL;
			if (gravity.contains("vcenter"))
				gra = gra | Gravity.CENTER_VERTICAL;
			if (gravity.contains("bottom"))
				gra = gra | Gravity.BOTTOM;
			if (gravity.contains("top"))
				gra = gra | Gravity.TOP;
			if (gravity.contains("left"))
				gra = gra | Gravity.LEFT;
			if (gravity.contains("right"))
				gra = gra | Gravity.RIGHT;

			tv.setGravity(gra);
		}
	}

	private String getTimeString(String text) {
		String text_showing = "";

		String res = "";
		if (TextUtils.isEmpty(text))
			return res;

		// Negative numbers are clamped to zero, and text that Util.isNumeric rejects is shown
		// unchanged.
		if (Util.isDigit(text) && Double.parseDouble(text) < 0)
			text = "0";

		if (!Util.isNumeric(text))
			return text;

		int time = Integer.parseInt(text);

		String hour = getHour(time);
		String min = getMinute(time);
		String sec = getSecond(time);

		String timeFormat = format;
		if (timeFormat.startsWith("@")) {
			timeFormat = I18nManager.getString(xmlContainer.getDevice(), format);
		}
		// drop the zero-valued parts from the format
		if (Boolean.parseBoolean(filter)) {
			// With zero hours the pattern is cut to start at its first 'm', e.g. "h:m:s" becomes
			// "m:s".
			if (Integer.parseInt(hour) == 0 && timeFormat.contains("h")) {
				timeFormat = timeFormat.substring(timeFormat.indexOf("m"));
			}
			// With zero minutes, the text before the 'm' is kept (only when there is an 'h'),
			// together with the text from the 's' on, e.g. "h:m:s" becomes "h:s".
			if (Integer.parseInt(min) == 0) {
				String f1 = "";
				String f2 = "";
				if (timeFormat.contains("m")) {
					if (timeFormat.contains("h")) {
						f1 = timeFormat.substring(0, timeFormat.indexOf("m"));
					}
					if (timeFormat.contains("s")) {
						f2 = timeFormat.substring(timeFormat.indexOf("s"));
					}
					timeFormat = f1 + f2;
				}
			}
			// With zero seconds the pattern is cut before the 's', e.g. "m:s" becomes "m:".
			if (Integer.parseInt(sec) == 0 && timeFormat.contains("s")) {
				timeFormat = timeFormat.substring(0, timeFormat.indexOf("s"));
			}
		}
		if (timeFormat == null || hour == null || min == null || sec == null) {
			Log.e("zsf", "数据异常");
			return text_showing;
		} else {
			text_showing = timeFormat;
		}
		// Example: 3725 with fill on gives "01", "02" and "05", and "h:m:s" becomes "01:02:05".
		text_showing = text_showing.replaceFirst("h", hour).replaceFirst("m", min).replaceFirst("s", sec);

		// Prefix and suffix are evaluated as expressions each time the string is built, so they
		// can change between updates.
		if (prefix != null)
			text_showing = ParserUtil.calcExpress(xmlContainer, prefix, 0, null) + text_showing;

		if (suffix != null)
			text_showing += ParserUtil.calcExpress(xmlContainer, suffix, 0, null);

		return text_showing;
	}

	private String getHour(int time) {
		String hour = "";
		// Whole hours with no wrap at 24, e.g. 90000 seconds gives "25".
		int temp = time / 3600;
		if (temp < 10 && Boolean.parseBoolean(fill))
			hour = "0" + temp;
		else
			hour = "" + temp;
		return hour;
	}

	private String getMinute(int time) {
		String minute = "";
		// Minutes come from the remainder within the hour, e.g. 3725 gives 125 / 60 = 2.
		int min = time % 3600 / 60;
		if (min < 10 && Boolean.parseBoolean(fill))
			minute = "0" + min;
		else
			minute = "" + min;
		return minute;
	}

	private String getSecond(int time) {
		String second = "";
		// time % 3600 % 60 is the same as time % 60, e.g. 3725 gives 5.
		int sec = time % 3600 % 60;
		if (sec < 10 && Boolean.parseBoolean(fill))
			second = "0" + sec;
		else
			second = "" + sec;
		return second;
	}

	public String getPrefix() {
		return prefix;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	public String getSuffix() {
		return suffix;
	}

	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}

}
