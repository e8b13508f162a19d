/*
 * Text widget backed by an Android TextView. Each setter lets the base class record the attribute
 * and then applies it to the TextView at once. show() reapplies every stored attribute and skips
 * those that are unset.
 */
package com.garrevan.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;

public class HtmlView extends BaseView {
	private String style = null;

	public HtmlView(Context context) {
		super(context);
		View htmlView = new android.widget.TextView(context);
		this.view = htmlView;
		this.view.setId(viewIdCounter);
	}

	@Override
	public void setText(String text, boolean isSendDatapoint) {
		super.setText(text, isSendDatapoint);
		android.widget.TextView view = (android.widget.TextView) this.view;
		view.setText(text);
	}

	@Override
	public void setSize(String size, boolean isSendDatapoint) {
		super.setSize(size, isSendDatapoint);
		android.widget.TextView view = (android.widget.TextView) this.view;
		// Reads the field after super.setSize and applies it in raw pixels.
		view.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.size);
	}

	@Override
	public void setColor(String color, boolean isSendDatapoint) {
		super.setColor(color, isSendDatapoint);
		android.widget.TextView view = (android.widget.TextView) this.view;
		view.setTextColor(Color.parseColor(color));
	}

	@Override
	public void setStyle(String style, boolean isSendDatapoint) {
		super.setStyle(style, isSendDatapoint);
		android.widget.TextView view = (android.widget.TextView) this.view;
		TextPaint tp = view.getPaint();
		// Only "bold" changes the paint. Any other style leaves the paint as it was, including a
		// fake bold set earlier.
		if (style.equals("bold")) {
			tp.setFakeBoldText(true);
		}
	}

	@Override
	public void show() {
		super.show();
		android.widget.TextView text = (android.widget.TextView) this.view;
		// 去掉文本默认有的字体边距
		text.setIncludeFontPadding(false);

		if (this.text != null)
			text.setText(this.text);
		// The text size is left unchanged while size equals -100000.
		if (this.size != -100000)
			text.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.size);
		if (this.colorValue != null)
			text.setTextColor(Color.parseColor(this.colorValue));
		if (this.style != null) {
			TextPaint tp = text.getPaint();
			if (this.style.equals("bold")) {
				tp.setFakeBoldText(true);
			}
		}
		// Each match calls setGravity again and replaces the earlier gravity, so the last matching
		// test wins. Example: "hcenter" matches "center" and then "hcenter", ending as
		// CENTER_HORIZONTAL; "bottom|right" ends as RIGHT.
		if(this.gravity != null){
			if(this.gravity.contains("center")){
				text.setGravity(Gravity.CENTER);
			}
			if(this.gravity.contains("hcenter")){
				text.setGravity(Gravity.CENTER_HORIZONTAL);
			}
			if(this.gravity.contains("vcenter")){
				text.setGravity(Gravity.CENTER_VERTICAL);
			}
			if(this.gravity.contains("bottom")){
				text.setGravity(Gravity.BOTTOM);
			}
			if(this.gravity.contains("top")){
				text.setGravity(Gravity.TOP);
			}
			if(this.gravity.contains("left")){
				text.setGravity(Gravity.LEFT);
			}
			if(this.gravity.contains("right")){
				text.setGravity(Gravity.RIGHT);
			}
		}
	}
}
