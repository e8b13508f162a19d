/*
 * Wraps the project's own text view and applies markup attributes to it. The setters push one
 * attribute change straight to the widget. show() runs the base class first and then applies every
 * stored attribute at once. Text is parsed with Util.getParserString in setText but evaluated with
 * ParserUtil.calcExpress in show(). Scrolling, compound images, font, single line, line spacing,
 * ellipsizing and gravity are set only in show(), so they take effect only when it runs.
 */
package com.garrevan.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;

import com.garrevan.base.util.Global;
import com.garrevan.base.util.Util;
import com.garrevan.view.custom.MyTextView;
import com.garrevan.view.util.ParserUtil;

public class TextView extends BaseView {
	private String leftImg = null;
	private String rightImg = null;
	private String topImg = null;
	private String bottomImg = null;
	/**
	 * Read as a float multiplier for setLineSpacing with zero extra spacing, e.g. "1.5" gives one
	 * and a half times the normal line height.
	 */
	private String lineHeight;
	private String fontFace = null;
	private String singleLine;
	/**
	 * Upper-cased and passed to TruncateAt.valueOf, so "end" selects END; a name that is not a
	 * constant of that enum throws IllegalArgumentException.
	 */
	private String ellipsize;
	/**
	 * Read with Boolean.parseBoolean, so any value other than "true" (in any case) leaves
	 * scrolling off.
	 */
	private String scroll = "false";

	public TextView(Context c) {
		super(c);

		view = new MyTextView(context, null);
		view.setId(viewIdCounter);

	}

	@Override
	public View updateView(View vv) {
		// A null view is replaced with a fresh plain TextView before the base class handles it.
		if (vv == null)
			vv = new android.widget.TextView(context);
		return super.updateView(vv);
	}

	@Override
	public void setValue(String value, boolean temp) {
		super.setValue(value, temp);
	}

	@Override
	public void setText(String value, boolean temp) {
		// Parsed first so the base class and the widget both get the same parsed text.
		value = Util.getParserString(value);
		super.setText(value, temp);
		((android.widget.TextView) view).setText(value);
	}

	@Override
	public void setSize(String value, boolean temp) {
		super.setSize(value, temp);
		android.widget.TextView v = (android.widget.TextView) view;
		// size is read after super.setSize has run, and the unit is raw pixels.
		v.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, size);
	}

	@Override
	public void setColor(String value, boolean temp) {
		super.setColor(value, temp);
		((android.widget.TextView) view).setTextColor(Color.parseColor(value));
	}

	@Override
	public void setStyle(String value, boolean temp) {
		super.setStyle(value, temp);
		android.widget.TextView v = (android.widget.TextView) view;
		TextPaint tp = v.getPaint();
		// Only "bold" has an effect, via fake bold on the paint; no value here turns bold off
		// again.
		if (value.equals("bold"))
			tp.setFakeBoldText(true);
	}

	public void setCompoundDrawablesWithIntrinsicBounds(Drawable left, Drawable top, Drawable right, Drawable bottom) {
		android.widget.TextView tv = (android.widget.TextView) view;
		tv.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
	}

	@Override
	public void show() {
		super.show();

		android.widget.TextView tv = (android.widget.TextView) view;

		tv.setIncludeFontPadding(false);

		if (Boolean.parseBoolean(scroll))
			tv.setMovementMethod(new ScrollingMovementMethod());

		// Once any side has an image path, loadImg is called for all four sides.
		if (leftImg != null || rightImg != null || topImg != null || bottomImg != null) {
			Drawable left = loadImg(leftImg);
			Drawable right = loadImg(rightImg);
			Drawable top = loadImg(topImg);
			Drawable bottom = loadImg(bottomImg);
			tv.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
		}

		if (text != null) {
			tv.setText(ParserUtil.calcExpress(xmlContainer, text, 0, null));
		}

		// Text size is applied only when size is not -100000.
		if (size != -100000)
			tv.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, size);

		if (colorValue != null && colorValue.startsWith("#"))
			tv.setTextColor(Color.parseColor(colorValue));

		if (styleValue != null) {
			TextPaint tp = tv.getPaint();
			if (styleValue.equals("bold"))
				tp.setFakeBoldText(true);
		}

		if (fontFace != null) {
			// The font is loaded from the assets' fonts folder by file name, e.g. "a.ttf" loads
			// "fonts/a.ttf".
			Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontFace);
			tv.setTypeface(tf);
		}

		if (singleLine != null) {
			tv.setSingleLine(Boolean.parseBoolean(singleLine));
		}

		if (lineHeight != null) {
			tv.setLineSpacing(0, Float.parseFloat(lineHeight));
		}

		if (ellipsize != null) {
			tv.setEllipsize(TextUtils.TruncateAt.valueOf(ellipsize.toUpperCase(Global.locale())));
		}

		// Gravity words are matched as substrings and their flags are ORed together. "center"
		// counts only after "hcenter" and "vcenter" are removed, so "hcenter|top" gives
		// CENTER_HORIZONTAL|TOP rather than full centering.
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
}
