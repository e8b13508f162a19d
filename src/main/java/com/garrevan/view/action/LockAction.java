/*
 * Applies a lock state to the container's root view. It turns the enable and mask strings into
 * flags, splits exclude into a list, scales the optional vertical bounds, then passes them to
 * ActionUtil.addMask and ActionUtil.disableView. It returns false only when there is no root view.
 */
package com.garrevan.view.action;

import android.content.Context;

import com.garrevan.view.service.XmlContainer;
import com.garrevan.view.util.ActionUtil;
import com.garrevan.view.widget.BaseView;

/**
 * 锁状态(disable)改变Action
 */
public class LockAction extends BaseAction {
	private String exclude = null;
	private String enable = null;
	private String mask = null;

	private boolean enabled = false;
	private boolean masked = false;
	private String[] array = null;

	private String startY = null;
	private String endY = null;

	@Override
	public boolean perform(XmlContainer container, Context context, Object... args) {
		if (exclude != null && !"".equals(exclude.trim())) {
			array = exclude.split(",");
		}
		// Any value other than null or "false" counts as true, so "yes" enables.
		if (enable == null || enable.equals("false")) {
			enabled = false;
		} else {
			enabled = true;
		}
		if (mask == null || mask.equals("false")) {
			masked = false;
		} else {
			masked = true;
		}
		BaseView view = container.getRootView();
		if (view != null) {
			// -1 marks a bound that was not configured.
			float startVerticalPosition = -1;
			float endVerticalPosition = -1;
			if (startY != null) {
				// Scaled by getExpendScacle() + 1, so a value of 100 with scale 0.5 becomes 150.
				startVerticalPosition = container.getValue(startY) * (container.getExpendScacle() + 1);
			}
			if (endY != null) {
				endVerticalPosition = container.getValue(endY) * (container.getExpendScacle() + 1);
			}
			ActionUtil.addMask(container, masked, startVerticalPosition, endVerticalPosition);
			ActionUtil.disableView(container.getDevice(), view, enabled, array, masked);
			return true;
		}
		return false;
	}
}
