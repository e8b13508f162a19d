/*
 * A SwipeRefreshLayout whose touch handling and interception defer to the base class, but catch
 * any exception it throws, log the message and carry on instead of letting the exception escape.
 */
package com.garrevan.view.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.garrevan.base.util.Log;

public class CustomSwipeRefreshLayout extends SwipeRefreshLayout {

	public CustomSwipeRefreshLayout(Context context) {
		super(context);
	}

	public CustomSwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Stays false if the base class throws, so the event is reported as not consumed.
		boolean consume = false;
		try {
			consume = super.onTouchEvent(ev);
		} catch (Exception e) {
			Log.e("CustomSwipeRefreshLayout onTouchEvent:", e.getMessage());
		}

		return consume;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// On an exception this stays false, so the layout does not take the gesture and child
		// views still receive it.
		boolean consume = false;
		try {
			consume = super.onInterceptTouchEvent(ev);
		} catch (Exception e) {
			Log.e("CustomSwipeRefreshLayout onInterceptTouchEvent:",
					e.getMessage());
		}

		return consume;
	}
}
