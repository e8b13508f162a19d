/*
 * Shows the view named by this action's name, calling clear first when it is already showing;
 * perform returns false only when no such view exists.
 */
package com.garrevan.view.action;

import android.content.Context;

import com.garrevan.view.service.XmlContainer;
import com.garrevan.view.widget.BaseView;

/**
 * 显示层对话框操作
 */
public class DialogAction extends BaseAction {
	
	@Override
	public boolean perform(XmlContainer container, Context ctx, Object... args) {
		BaseView targetView = container.getView(name);
		if (targetView == null) {
			return false;
		} else {
			if (targetView.isShowing())
				targetView.clear();
			targetView.show();
		}
		return true;
	}
}
