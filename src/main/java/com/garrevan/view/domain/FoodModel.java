/*
 * Describes a stored food item with its name, store time, shelf life, icon number and base64 icon
 * image. setExpiresDay must run after setCreateTime and setExpires. It fills expiresDay and
 * hasExpire, which read as null and false before it runs. getIconData decodes the base64 text into
 * a Bitmap and wraps it as a Drawable.
 */
package com.garrevan.view.domain;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import com.garrevan.base.util.BASE64;
import com.garrevan.base.util.FileUtil;

import java.util.Date;

public class FoodModel {
	private String name;
	private String createTime;
	private String expiresDay;
	private int expires;
	private int icon;
	private boolean hasIcon;
	private boolean hasExpire;
	private String iconData;
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	
	public void setExpires(int expires) {
		this.expires = expires;
	}
	
	public void setIcon(int icon) {
		this.icon = icon;
	}
	
	public String getIcon() {
		return String.valueOf(this.icon);
	}
	
	public void setHasIcon(boolean hasIcon) {
		this.hasIcon = hasIcon;
	}
	
	public boolean isHasIcon() {
		return this.hasIcon;
	}
	
	/**
	 * createTime is parsed as milliseconds. Non-numeric text is caught and logged, and the earlier
	 * results are left unchanged.
	 */
	public void setExpiresDay() {
		if(!this.createTime.isEmpty()) {
			try {
				calTime(Long.parseLong(this.createTime), this.expires);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public String getExpiresDay() {
		return this.expiresDay;
	}
	
	public void setIconData(String iconData) {
		this.iconData = iconData;
	}
	
	public Drawable getIconData() {
		// If decoding fails, this zero-length array is what gets passed to BitmapFactory.
		byte[] decodedImageInBytes = new byte[0];
			try {
				decodedImageInBytes = BASE64.decode(this.iconData);
			} catch (Exception e) {
				e.printStackTrace();
			}

		Bitmap bitmap = BitmapFactory.decodeByteArray(decodedImageInBytes, 0,
			decodedImageInBytes.length);
		
        return FileUtil.BitmapToDrawable(bitmap);
	}
	
	// date is the store time in milliseconds, limit the shelf life in seconds
	private void calTime(long date, float limit) {
		long storeTime = date;
		Date currentDate = new Date();
		// Whole days between now and the expiry moment, taken as an absolute value and truncated.
		// For example, with a store time of 0, a limit of 86400 s and now at 259200000 ms:
		// 259200000 − 86400000 = 172800000, which gives 2 days, already past. With now at
		// 43200000, |43200000 − 86400000| gives 0 days.
		this.expiresDay = String.valueOf((int) (Math.abs(currentDate.getTime() - storeTime - limit*1000) / (60*60*24*1000)));
		// The item counts as expired once now reaches or passes the expiry moment. So expiresDay
		// means days remaining before that point and days elapsed after it.
		this.hasExpire = (currentDate.getTime() - storeTime - limit*1000 >= 0);
	}
	
	public boolean isHasExpire() {
		return this.hasExpire;
	}
}
