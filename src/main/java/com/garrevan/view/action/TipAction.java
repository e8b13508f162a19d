/*
 * Shows the tip text as a toast. An @ prefix is resolved through I18nManager, and other text is
 * evaluated by getRealValue with decimal, round and params.
 */
package com.garrevan.view.action;

import android.content.Context;

import com.garrevan.base.util.Util;
import com.garrevan.view.service.I18nManager;
import com.garrevan.view.service.XmlContainer;

/**
 * 提示动作
 * 
 **/
public class TipAction extends BaseAction{
	private String tip;
	private String decimal = "0";
	private String round = "down";

	@Override
	public boolean perform(XmlContainer xmlContainer, Context context, Object... params) {
		String tmp = tip; 
		if (tip.startsWith("@")) {
			tmp = I18nManager.getString(xmlContainer.getDevice(), this.tip);
		} else {
			tmp = getRealValue(xmlContainer, tip, decimal, round, params);
		}
		
		// A null result shows nothing, and the method returns false in every case.
		if (tmp != null)
			Util.showToast(context, tmp);
		return false;
	}
	
}
