/*
 * Drives a Gradient view from string attributes. show() applies the colors and locations, then
 * routes the stored value through setValue, which resolves variables with
 * ParserUtil.explainVariable and passes the number, together with time, to the Gradient.
 */
package com.garrevan.view.widget;

import android.content.Context;

import com.garrevan.view.custom.Gradient;
import com.garrevan.view.util.ParserUtil;

public class GradientView  extends BaseView{

	public GradientView(Context context) {
		super(context);
		view = new Gradient(context);
		view.setId(viewIdCounter);
	}
	private String locations;
	private String colors;
	private String time;
	@Override
	public void show() {
		Gradient gradient = (Gradient) view;
		if(colors != null){
			gradient.setColors(colors);
		}
		gradient.setValues(locations);
		setValue(value,false);
		super.show();
	}
	@Override
	public void setValue(String value, boolean isSendDatapoint) {
		this.value = value;
		// While the widget is "gone", the value is forced to "0". A value that does not resolve to
		// a number makes Float.parseFloat throw NumberFormatException.
		if (visiable != null && visiable.equals("gone"))
			this.value = "0";
		String tmp = ParserUtil.explainVariable(xmlContainer, this.value);
		((Gradient)view).setColors(colors);
		((Gradient)view).setValue(Float.parseFloat(tmp), time,isSendDatapoint);
	}
	/**
	 * 给渐变设置颜色值
	 * @param _colors
	 * @param isSendDatapoint
	 */
	public void setColors(String _colors, boolean isSendDatapoint)
	{
		this.colors = _colors;
		((Gradient)view).setColors(_colors);
		setValue(value,isSendDatapoint);
	}
	public void setReset(String reset){
		((Gradient)view).setHasDuration(reset);
	}

}
