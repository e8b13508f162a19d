package com.garrevan.view.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Holds its tab children on top of each other and shows one at a time, the first at start.
 */
public class TabsView extends BaseView {
	private int current = 0;

	public TabsView(Context context) {
		super(context);
		view = new FrameLayout(context);
		view.setId(viewIdCounter);
	}

	@Override
	public void show() {
		super.show();
		FrameLayout layout = (FrameLayout) view;
		if (children != null) {
			for (BaseView child : children) {
				child.setHasFit(hasFit);
				ViewGroup parent = (ViewGroup) child.view.getParent();
				if (parent != null) {
					parent.removeView(child.view);
				}
				layout.addView(child.view);
				child.show();
			}
		}
		changTab(current);
	}

	public void changTab(Integer position) {
		current = position;
		if (children != null) {
			for (int i = 0; i < children.size(); i++) {
				children.get(i).getView().setVisibility(i == current ? View.VISIBLE : View.GONE);
			}
		}
	}

	@Override
	public void close() {
		if (children != null) {
			for (BaseView child : children) {
				child.close();
			}
		}
		super.close();
		((FrameLayout) view).removeAllViews();
	}
}
