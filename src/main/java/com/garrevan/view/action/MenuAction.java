/*
 * Asks for the menu to be shown by posting MSG_SHOW_MENU through BaseHandler; container, context
 * and args are ignored, and it always returns true.
 */
package com.garrevan.view.action;

import android.content.Context;

import com.garrevan.base.core.BaseHandler;
import com.garrevan.base.define.ID;
import com.garrevan.view.service.XmlContainer;

/**
 * 菜单Action
 */
public class MenuAction extends BaseAction {

	@Override
	public boolean perform(XmlContainer container, Context context, Object... args) {
		BaseHandler.sendMsg(ID.MSG_SHOW_MENU);
		return true;
	}
}
