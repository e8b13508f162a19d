/*
 * Passes string attributes to the custom blinking-light view. show() applies a comma-separated
 * colour list, a per-time integer and an alpha integer, and setValue() switches the light on or
 * off from a boolean string. Both end with refreshView().
 */
package com.garrevan.view.widget;

import android.content.Context;
import android.text.TextUtils;

/**
 * 闪烁灯View
 */
public class FlashView extends BaseView{

	private String mColorArray;
	private String mPerTime;
	private String mAlph;
	
	public FlashView(Context context) {
		super(context);

		view = new com.garrevan.view.custom.FlashView(context);
		view.setId(viewIdCounter);
	}
	
	
	@Override
	public void setValue(String visibility, boolean tmp_) {
		super.setValue(visibility, tmp_);
		// An empty or null value changes nothing. Any value other than "true", ignoring case,
		// turns the light off.
		if (TextUtils.isEmpty(visibility)) {
			return;
		}
		
		com.garrevan.view.custom.FlashView flashView = (com.garrevan.view.custom.FlashView)view;
		boolean whther = Boolean.parseBoolean(visibility);
		if(whther == true){
			flashView.setShow(true);
		}else{
			flashView.setShow(false);
		}
		flashView.refreshView();
	}

	@Override
	public void show() {
		super.show();
		
		com.garrevan.view.custom.FlashView flashView = (com.garrevan.view.custom.FlashView)view;
		if(!TextUtils.isEmpty(mColorArray)){
			String[] itemString = mColorArray.split(",");
			flashView.setmColorArray(itemString);
		}
		// These attributes must be integers, or parseInt throws.
		if(!TextUtils.isEmpty(mPerTime)){
			flashView.setmPerTime(Integer.parseInt(mPerTime));;
		}
		if(!TextUtils.isEmpty(mAlph)){
			flashView.setmAlph(Integer.parseInt(mAlph));;
		}
		flashView.refreshView();
	}
	

}
