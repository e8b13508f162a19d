/*
 * Closes the current page with ActionUtil.closePage if one is open. With autoClose "true", it
 * closes only a PageView and returns false for any other page.
 */
package com.garrevan.view.action;

import android.content.Context;

import com.garrevan.view.service.XmlContainer;
import com.garrevan.view.util.ActionUtil;
import com.garrevan.view.util.ViewGlobal;
import com.garrevan.view.widget.PageView;

public class BackAction extends BaseAction {
	private String autoClose;

	@Override
	public boolean perform(XmlContainer container, Context context, Object... objects) {
		Context page = ViewGlobal.currentPage;
		if (page != null) {
			if ("true".equals(autoClose)) {
				if (!(page instanceof PageView))
					return false;
				ActionUtil.closePage();
			} else {
				ActionUtil.closePage();
			}
		}
		return true;
	}

}
