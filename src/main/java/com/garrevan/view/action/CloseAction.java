/*
 * Closes the view whose name matches this action's name or, when no such view exists, clears the
 * action of that name; perform returns true even when neither exists.
 */
package com.garrevan.view.action;

import android.content.Context;

import com.garrevan.view.service.XmlContainer;
import com.garrevan.view.widget.BaseView;

public class CloseAction extends BaseAction{
	
	
	
	@Override
	public boolean perform(XmlContainer container,Context ctx, Object... args) {
		BaseView targetView = container.getView(name);
		if (targetView != null){
			targetView.close();
		}else{
			BaseAction action = container.getAction(name);
			if(action != null){
				action.clear();
			}
		}
		return true;
	}
}
