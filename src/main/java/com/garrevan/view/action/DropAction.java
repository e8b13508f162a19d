/*
 * Passes name and from to ActionUtil.showDrop once both views exist in the container; if either is
 * missing, perform returns false and calls nothing.
 */
package com.garrevan.view.action;

import android.content.Context;

import com.garrevan.view.service.XmlContainer;
import com.garrevan.view.util.ActionUtil;
import com.garrevan.view.widget.BaseView;

/**
 * 弹出/下拉框
 */
public class DropAction extends BaseAction {
	
	/** 事件激发源 */
	private String from;
	
	@Override
	public boolean perform(XmlContainer container, Context ctx, Object... args) {
		BaseView targetView = container.getView(name);
		BaseView motherView = container.getView(from);
		if(targetView == null || motherView == null) {
			return false;
		}else{
			ActionUtil.showDrop(container,this.name,this.from);
		}
		return true;
	}
}
