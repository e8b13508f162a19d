/*
 * Single-method callback that is handed a SwipeMenu to build.
 */
package com.garrevan.garrevan.widget.swipemenulistview;

public interface SwipeMenuCreator {

	public void create(SwipeMenu menu);

}
