/*
 * Wraps a HolderBar view. When shown, it pushes the background and bubble images, max, min, color,
 * current value and the bubble flag into the bar, then refreshes it once.
 */
package com.garrevan.view.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.garrevan.view.custom.HolderBar;

public class HolderbarView extends BaseView {

	private String bubbleImg;
	private String showBubble;
	
	
	public HolderbarView(Context context) {
		super(context);
		view = new HolderBar(context);
		view.setId(viewIdCounter);
	}


	@Override
	public void setValue(String value, boolean isSendDatapoint) {
		super.setValue(value, isSendDatapoint);
		// An empty value leaves the bar unchanged. Text that is not a number makes parseFloat
		// throw NumberFormatException.
		if (!TextUtils.isEmpty(value)) {
			HolderBar holderBar = (HolderBar) view;
			holderBar.setCurrData(Float.parseFloat(value));
			holderBar.refreshView();
		}
	}
	
	@Override
	public void setColor(String color, boolean isSendDatapoint) {
		// The base class receives null here, while the HolderBar receives the actual color.
		super.setColor(null, isSendDatapoint);
		HolderBar holderBar = (HolderBar) view;
		holderBar.setColor(color);
		holderBar.refreshView();
	}
	
	@Override
	public void show() {
		// bkImg is cleared around super.show() so the base class sees no background image. It is
		// then restored and given to the HolderBar as its own drawable.
		String tmpBkImg = bkImg;
		bkImg = null;
		super.show();
		bkImg = tmpBkImg;
        Drawable drawable;
        HolderBar holderBar = (HolderBar) view;
        if (!TextUtils.isEmpty(bkImg)) {
			drawable = loadImg(bkImg);
			if (drawable != null)
				holderBar.setDrawable(drawable);
        }
        if (!TextUtils.isEmpty(bubbleImg)) {
			drawable = loadImg(bubbleImg);
			if (drawable != null)
				holderBar.setBubbleDrawable(drawable);
        }
        if(!TextUtils.isEmpty(max)){
        	holderBar.setMax(Float.parseFloat(max));
        }
        if(!TextUtils.isEmpty(min)){
        	holderBar.setMin(Float.parseFloat(min));
        }
		if (!TextUtils.isEmpty(colorValue))
			holderBar.setColor(colorValue);
		if (!TextUtils.isEmpty(value))
			holderBar.setCurrData(Float.parseFloat(value));
		if (!TextUtils.isEmpty(showBubble)) {
			// Boolean.parseBoolean returns true only for "true" in any letter case, so any other
			// text turns the bubble off.
			holderBar.setShowBubble(Boolean.parseBoolean(showBubble));
		}
		holderBar.refreshView();
	}
	
}
