/*
 * Button widget that maps the base attributes onto an Android Button: text through expression
 * evaluation, text size in pixels, parsed colour, clickability and gravity flags. Images are
 * routed to the background, and runtime setters update the button directly.
 */
package com.garrevan.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import com.garrevan.base.util.Util;
import com.garrevan.view.custom.MyButton;
import com.garrevan.view.util.ParserUtil;

public class ButtonView extends BaseView
{
	private String clickable="true";
	
	public ButtonView(Context context) {
		super(context);
		view=new MyButton(context,null);
		view.setId(viewIdCounter);
	}
	@Override
	public View updateView(View view)
	{
		if(view==null)
		{
			// A null replacement becomes a plain Button, because show() casts the view to Button.
			view=new Button(context);
		}
		return super.updateView(view);
	}
	@Override
	public void setImg(String img, boolean bind)
	{
		this.setBkImg(img,bind);
	}
	
	@Override
	public void setText(String text,boolean bind)
	{
		String tmp = Util.getParserString(text);
		super.setText(tmp,bind);
		((Button)view).setText(tmp);
	}
	
	@Override
	public void setSize(String value,boolean bind)
	{
		super.setSize(value,bind);
		((Button)view).setTextSize(TypedValue.COMPLEX_UNIT_PX,xmlContainer.getHeight(value));
	}
	
	@Override
	public void setColor(String value,boolean bind)
	{
		super.setColor(value,bind);
		((Button)view).setTextColor(Color.parseColor(value));
	}
	@Override
	public void show() {
		super.show();
		Button button=(Button)view;
		if(text!=null)
		{
			button.setText(ParserUtil.calcExpress(xmlContainer,text,0,null));
		}
		if(this.size!=-100000)
			button.setTextSize(TypedValue.COMPLEX_UNIT_PX,size);
		if(this.colorValue!=null)
			button.setTextColor(Color.parseColor(colorValue));
		if(clickable.equals("true"))
		{
			button.setClickable(true);
		}
		else button.setClickable(false);
		if(this.gravity!=null)
		{
			// Flags are matched by substring and OR'd onto the current gravity, so "hcenter" also
			// matches "center" and adds full CENTER, and "topleft" adds both TOP and LEFT.
			if(this.gravity.contains("center"))
				button.setGravity(button.getGravity()|Gravity.CENTER);
			if(this.gravity.contains("hcenter"))
				button.setGravity(button.getGravity()|Gravity.CENTER_HORIZONTAL);
			if(this.gravity.contains("vcenter"))
				button.setGravity(button.getGravity()|Gravity.CENTER_VERTICAL);
			if(this.gravity.contains("bottom"))
				button.setGravity(button.getGravity()|Gravity.BOTTOM);
			if(this.gravity.contains("top"))
				button.setGravity(button.getGravity()|Gravity.TOP);
			if(this.gravity.contains("left"))
				button.setGravity(button.getGravity()|Gravity.LEFT);
			if(this.gravity.contains("right"))
				button.setGravity(button.getGravity()|Gravity.RIGHT);
		}
	}
}
