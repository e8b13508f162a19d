/*
 * Runs the inherited change and, when it succeeds, sets the target ProgressView's pointer
 * visibility. "true" shows the pointer, any other non-null value hides it, and null leaves it
 * unchanged.
 */
package com.garrevan.view.action;

import android.content.Context;

import com.garrevan.view.service.XmlContainer;
import com.garrevan.view.widget.ProgressView;

/**
 * 改变ProgressView，并设置是否显示指针
 */
public class ProgressChangeAction extends ChangeAction {
	private String showPointer;

	public boolean perform(XmlContainer container, Context context) {
		if (super.perform(container, context)) {
			if (showPointer != null) {
				if ("true".equals(showPointer)) {
					((ProgressView) targetView).setShowPointer(true);
				} else {
					((ProgressView) targetView).setShowPointer(false);
				}
			}
		}
		// Returns true even when the inherited change reported false.
		return true;
	}
}
