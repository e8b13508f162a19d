/*
 * Drives the project's WaterWave view from markup attributes. The value, min and max setters pass
 * on only all-digit strings as integers, and the colour setter passes on any non-empty string. The
 * pupple setters load an image and hand it to the wave, re-initialising it with the rounded width
 * and height first. show() sets up the whole wave, records the shown value in operaValue and then
 * refreshes it.
 */
package com.garrevan.view.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.garrevan.base.util.Util;
import com.garrevan.view.custom.WaterWave;

public class WaterWaveView extends BaseView {
	private String puppleNum;
	private String pupple;
	
	private String waveWidth;
	private String waveHeight;

	/**
	 * With isPrg true the stored count is kept and the list is rebuilt from it; the image list is
	 * set only when both a count and an image exist.
	 */
	public void setPuppleNum(String puppleNum,boolean isPrg) {
		if(!isPrg){
			this.puppleNum = puppleNum;
		}
		if(!TextUtils.isEmpty(this.puppleNum) && !TextUtils.isEmpty(pupple)){
			int num = 0 ;
			if(!TextUtils.isEmpty(this.puppleNum)){
				num = Integer.parseInt(this.puppleNum);
			}
			Drawable dr = loadImg(pupple);
			((com.garrevan.view.custom.WaterWave) view).init(Util.getRound(w), Util.getRound(h));
			((com.garrevan.view.custom.WaterWave) view).setPuppleList(dr, num);
		}
	}

	/**
	 * The check uses the img argument rather than the stored field, so a call with isPrr true and
	 * an empty img changes nothing.
	 */
	public void setPupple(String img,boolean isPrr) {
		if(!isPrr){
			this.pupple = img;
		}
		
		if(!TextUtils.isEmpty(img) && !TextUtils.isEmpty(puppleNum)){
			Drawable dr = loadImg(img);
			((com.garrevan.view.custom.WaterWave) view).init(Util.getRound(w), Util.getRound(h));
			((com.garrevan.view.custom.WaterWave) view).changePupple(dr);
		}
		
	}

	public WaterWaveView(Context context) {
		super(context);
		view = new com.garrevan.view.custom.WaterWave(context);
		view.setId(viewIdCounter);

	}


	
	@Override
	public void setValue(String value, boolean temp) {
		super.setValue(value, temp);
		// Util.isDigit guards Integer.parseInt; other strings reach only the base class.
		if(Util.isDigit(value)){
			((com.garrevan.view.custom.WaterWave) view).setProgress(Integer.parseInt(value));
		}
	}
	
	@Override
	public void setMin(String value, boolean temp) {
		super.setMin(value, temp);
		if(Util.isDigit(value)){
			((com.garrevan.view.custom.WaterWave) view).setMin(Integer.parseInt(value));
		}
	}
	
	
	@Override
	public void setMax(String value, boolean temp) {
		super.setMax(value, temp);
		if(Util.isDigit(value)){
			((com.garrevan.view.custom.WaterWave) view).setMax(Integer.parseInt(value));
		}
	}
	
	
	@Override
	public void setColor(String value, boolean temp) {
		super.setColor(value, temp);
		if(!TextUtils.isEmpty(value)){
			((com.garrevan.view.custom.WaterWave) view).setColor(value);
		}
		
	}
	
	/**
	 * 对下发值的处理
	 * 
	 */
	@Override
	public String getValue() {
		// Returns operaValue, which show() sets to the value it displayed.
		return operaValue;
	}

	@Override
	public void show() {
		super.show();
		com.garrevan.view.custom.WaterWave waterView = ((com.garrevan.view.custom.WaterWave) view);
		waterView.init(Util.getRound(w), Util.getRound(h));
		
		if(!TextUtils.isEmpty(max)){
			waterView.setMax(Integer.parseInt(max));
		}
		
		if (!TextUtils.isEmpty(min)) {
			waterView.setMin(Integer.parseInt(min));
		}
		
		
		
		if(!TextUtils.isEmpty(waveWidth)){
			// Wave width and height are resolved through xmlContainer.getValue and cut to int.
			waterView.setmWaveWidth((int)xmlContainer.getValue(waveWidth));
		}
		
		if(!TextUtils.isEmpty(waveHeight)){
			waterView.setmWaveHeight((int)xmlContainer.getValue(waveHeight));
		}
		
		if(!TextUtils.isEmpty(colorValue)){
			waterView.setColor(colorValue);
		}
		
		if(!TextUtils.isEmpty(pupple)){
			// The count defaults to 1 here, while setPuppleNum uses 0 when no count is set.
			int num = 1 ;
			if(!TextUtils.isEmpty(puppleNum)){
				num = Integer.parseInt(puppleNum);
			}
			Drawable dr = loadImg(pupple);
			waterView.setPuppleList(dr, num);
		}
		
		
		if (Util.isDigit(value)) {
			waterView.setProgress(Integer.parseInt(value));
		}
		
		operaValue= value;
		// refreshView runs last, so the wave is redrawn with every setting already in place.
		waterView.refreshView();
	}

}
