package com.garrevan.garrevan.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * Keeps the page above the soft keyboard when the window does not resize for it (full-screen and
 * translucent status bar pages): the content shrinks to the visible height while the keyboard is
 * up. Called after setContentView.
 */
public class MonitorKeyBorad {
	private final View child;
	private final FrameLayout.LayoutParams params;
	private int usableHeightPrevious;

	public static void assistActivity(Activity activity) {
		new MonitorKeyBorad(activity);
	}

	private MonitorKeyBorad(Activity activity) {
		FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
		child = content.getChildAt(0);
		params = (FrameLayout.LayoutParams) child.getLayoutParams();
		child.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				resize();
			}
		});
	}

	private void resize() {
		Rect r = new Rect();
		child.getWindowVisibleDisplayFrame(r);
		int usableHeight = r.bottom;
		if (usableHeight != usableHeightPrevious) {
			int fullHeight = child.getRootView().getHeight();
			// more than a quarter of the screen hidden: the keyboard is up
			if (fullHeight - usableHeight > fullHeight / 4) {
				params.height = usableHeight;
			} else {
				params.height = FrameLayout.LayoutParams.MATCH_PARENT;
			}
			child.requestLayout();
			usableHeightPrevious = usableHeight;
		}
	}
}
