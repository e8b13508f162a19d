/*
 * Hosts a FloatingMenuView on the current page. show() creates it on the first call, applies the
 * initial position and orientation, passes each child's view in as a menu item and shows the menu.
 * close() closes the children and removes the menu.
 */
package com.garrevan.view.widget;

import android.content.Context;

import com.garrevan.view.custom.FloatingMenuView;
import com.garrevan.view.util.ViewGlobal;

public class FloatMenuView extends BaseView {
	
	private String orientation;
	private String initX;
	private String initY;

	public String getInitX() {
		return initX;
	}

	public void setInitX(String initX) {
		this.initX = initX;
	}

	public String getInitY() {
		return initY;
	}

	public void setInitY(String initY) {
		this.initY = initY;
	}

	public FloatMenuView(Context context) {
		super(context);
	}
	
	@Override
	public void show() {
		if (view == null) {
			// Created with the current page as context and kept, so on later show() calls the
			// children are passed to addMenuItem again.
			view = new FloatingMenuView(ViewGlobal.currentPage);
		}
		
		FloatingMenuView mainView = (FloatingMenuView) view;
		
		// The initial position is applied only when both coordinates are given, and both must
		// parse as integers.
		if (initX != null && initY != null) {
			mainView.setInitPos(Integer.parseInt(initX), Integer.parseInt(initY));
		}
		if (orientation != null) {
			mainView.setOrientation(Integer.parseInt(orientation));
		}
		
		if (children != null) {
			for (BaseView baseView : children) {
				mainView.addMenuItem(baseView.view);
				baseView.show();
			}
			
			// The menu is shown only when there are children.
			mainView.showMenu();
		}
	}

	@Override
	public void close() {
		if (children != null) {
			for (BaseView baseView : children) {
				baseView.close();
			}
		}
		FloatingMenuView mainView = (FloatingMenuView) view;
		mainView.removeMenu();
	}

}
