package com.garrevan.view.widget;

import android.content.Context;
import android.view.View;

/**
 * A plain area of the page (a view tag): a background, a size and its listeners.
 */
public class ViewView extends BaseView {

	public ViewView(Context context) {
		super(context);
		view = new View(context);
		view.setId(viewIdCounter);
	}
}
