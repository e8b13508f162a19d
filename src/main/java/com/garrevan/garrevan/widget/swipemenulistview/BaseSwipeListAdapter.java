/*
 * Base adapter in which every position can swipe unless a subclass overrides the check.
 */
package com.garrevan.garrevan.widget.swipemenulistview;

import android.widget.BaseAdapter;

public abstract class BaseSwipeListAdapter extends BaseAdapter {

	public boolean getSwipeEnableByPosition(int position) {
		return true;
	}

}
