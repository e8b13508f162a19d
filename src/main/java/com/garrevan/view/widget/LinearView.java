/*
 * Wraps an Android LinearLayout as a view configured by strings that set its orientation, gravity
 * and whether it fills the screen height. show() applies those settings after the base class, then
 * attaches and shows each child in order. close() closes the children before itself and then
 * empties the layout.
 */
package com.garrevan.view.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.garrevan.view.service.ViewManager;

public class LinearView extends BaseView {

	private String direction = null;
	private String scroll = "true";

	public LinearView(Context context) {
		super(context);
		view = new LinearLayout(context);
		view.setId(viewIdCounter);
	}

	public String getScroll() {
		return scroll;
	}

	@Override
	public void show() {
		super.show();
		// Only the exact value "false" pins the height, to screen height minus status bar height;
		// nothing changes while the layout has no params.
		if (scroll.equals("false")) {
			ViewGroup.LayoutParams params = view.getLayoutParams();
			if (params != null) {
				int screenHeight = ViewManager.getScreenHeight();
				params.height = screenHeight - ViewManager.getStatusHeight();
			}
		}
		LinearLayout linearLayout = (LinearLayout) view;
		// A null or "v" direction means vertical; any other value gives horizontal.
		if (direction == null || direction.equals("v")) {
			linearLayout.setOrientation(LinearLayout.VERTICAL);
		} else {
			linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		}
		
		if (gravity != null) {
			// "hcenter" also contains "center", so it has to be checked first
			if (gravity.contains("hcenter")) {
				linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
			} else if (gravity.contains("center")) {
				linearLayout.setGravity(Gravity.CENTER);
			}
			// Each setGravity call replaces the earlier one, so when several keywords match, the
			// one checked last wins; "center|top" ends as TOP.
			if (gravity.contains("vcenter")) {
				linearLayout.setGravity(Gravity.CENTER_VERTICAL);
			}
			if (gravity.contains("bottom")) {
				linearLayout.setGravity(Gravity.BOTTOM);
			}
			if (gravity.contains("top")) {
				linearLayout.setGravity(Gravity.TOP);
			}
			if (gravity.contains("left")) {
				linearLayout.setGravity(Gravity.LEFT);
			}
			if (gravity.contains("right")) {
				linearLayout.setGravity(Gravity.RIGHT);
			}
		}

		if (children != null) {
			for (BaseView child : children) {
				child.setHasFit(hasFit);
				// A view can have only one parent, so a child still attached from an earlier
				// show() is detached before it is added again.
				ViewGroup parent = (ViewGroup) child.view.getParent();
				if (parent != null) {
					parent.removeView(child.view);
				}
				linearLayout.addView(child.view);
				child.show();
			}
		}
	}

	@Override
	public void close() {
		LinearLayout linearLayout = (LinearLayout) view;
		if (children != null) {
			for (BaseView child : children) {
				child.close();
			}
		}
		super.close();
		linearLayout.removeAllViews();
	}
}
