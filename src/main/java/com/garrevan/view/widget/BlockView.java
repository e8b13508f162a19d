/*
 * Container widget backed by a RelativeLayout: show() renders itself and then attaches and shows
 * each child, and close() closes the children before emptying the layout. The focusable attribute
 * is set by the reflective field fallback.
 */
package com.garrevan.view.widget;

import android.content.Context;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;

public class BlockView extends BaseView {
	private String focusable;

	public BlockView(Context context) {
		super(context);
		view = new RelativeLayout(context);
		view.setId(viewIdCounter);
	}

	@Override
	public void show() {
		super.show();
		RelativeLayout layout = (RelativeLayout) view;
		if ("true".equals(focusable)) {
			layout.setFocusable(true);
			layout.setFocusableInTouchMode(true);
		}
		if (children != null) {
			for (BaseView child : children) {
				// Children inherit the parent's hasFit, so once the parent has shifted x, its
				// children skip that shift.
				child.setHasFit(hasFit);
				// A view can have only one parent, so the child is detached from any earlier
				// parent before it is added again.
				ViewParent viewParent = child.view.getParent();
				if (viewParent != null) {
					ViewGroup v = (ViewGroup) viewParent;
					v.removeView(child.view);
				}
				layout.addView(child.view);
				child.show();
			}
		}
	}

	@Override
	public void close() {
		RelativeLayout layout = (RelativeLayout) view;
		if (children != null) {
			for (BaseView child : children) {
				child.close();
			}
		}
		super.close();
		layout.removeAllViews();
	}
}
