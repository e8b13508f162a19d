/*
 * ScrollView that still scrolls through the superclass, but reports a move as handled only once
 * the finger has travelled far enough horizontally from where the gesture went down.
 */
package com.garrevan.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.garrevan.base.util.Log;

public class MyScrollView extends ScrollView {
	private float mLastMotionX;
	private int threshold = 500;
	
	public MyScrollView(Context context) {
		super(context);
	}

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Scrolling runs here whatever is returned; the return value only tells the caller whether
		// the event counts as handled.
		super.onTouchEvent(event);
		boolean handled = true;
		Log.i("ccj", "----onTouchEvent----");
		final float x = event.getX();

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			Log.i("ccj", "----ACTION_MOVE----" + event.getX());
			Log.i("ccj", "----Math.abs(x - mLastMotionX)----" + Math.abs(x - mLastMotionX) );
			// Distance is measured from this gesture's down point, recorded on
			// ACTION_DOWN. The threshold is 500 pixels.
			handled = Math.abs(x - mLastMotionX) >= threshold;
			break;
		case MotionEvent.ACTION_UP:
			Log.i("ccj", "----ACTION_UP----" + event.getX());
			mLastMotionX = x;
			break;

		}
		// Down and up events always return true; only a short horizontal move returns false.
		return handled;
	}
}
