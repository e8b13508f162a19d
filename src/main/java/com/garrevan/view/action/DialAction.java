/*
 * Opens the phone dialer with the value as a tel: number when Util.isNumeric accepts it; a null or
 * non-numeric value does nothing, and perform returns true either way.
 */
package com.garrevan.view.action;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.garrevan.base.util.Util;
import com.garrevan.view.service.XmlContainer;

/**
 * 打开拨号界面
 */
public class DialAction extends BaseAction {

	@Override
	public boolean perform(XmlContainer container, Context ctx, Object... args) {
		if (value != null) {
			if(Util.isNumeric(value)){
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + value));
				ctx.startActivity(intent);
			}
		}
		
		return true;
	}

}
