/*
 * Switches pages. A set name shows that page through ActionUtil; otherwise a set action string
 * starts an activity carrying the app category. name wins when both are set, and true is returned
 * either way.
 */
package com.garrevan.view.action;

import android.content.Context;
import android.content.Intent;

import com.garrevan.base.define.AppConfig;
import com.garrevan.view.service.XmlContainer;
import com.garrevan.view.util.ActionUtil;

/**
 * 页面切换Action
 */
public class PageAction extends BaseAction {

	private String action;

	@Override
	public boolean perform(XmlContainer container, Context context, Object... args) {
		if (name != null) {
			ActionUtil.showPage(container, name);
		} else if (action != null) {
			Intent i = new Intent(action);
			i.addCategory(AppConfig.CATEGORY_APP);
			context.startActivity(i);
		}
		return true;
	}
}
