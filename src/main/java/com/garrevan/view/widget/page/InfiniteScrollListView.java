package com.garrevan.view.widget.page;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A list that loads its next page when its end is reached (see InfiniteScrollListAdapter). The
 * loading view shows as footer (or header when loading at the top) while a page loads.
 */
public class InfiniteScrollListView extends ListView {

	public enum LoadingMode {
		SCROLL_TO_TOP, SCROLL_TO_BOTTOM, SCROLL_NONE
	}

	public enum StopPosition {
		START_OF_LIST, END_OF_LIST, REMAIN_UNCHANGED
	}

	private LoadingMode loadingMode = LoadingMode.SCROLL_TO_BOTTOM;
	private StopPosition stopPosition = StopPosition.REMAIN_UNCHANGED;
	private View loadingView;

	public InfiniteScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setLoadingMode(LoadingMode loadingMode) {
		this.loadingMode = loadingMode;
	}

	public void setStopPosition(StopPosition stopPosition) {
		this.stopPosition = stopPosition;
	}

	public void setLoadingView(View loadingView) {
		this.loadingView = loadingView;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (adapter instanceof InfiniteScrollListAdapter) {
			((InfiniteScrollListAdapter) adapter).listView = this;
		}
		super.setAdapter(adapter);
	}

	void showLoading(boolean show) {
		if (loadingView == null)
			return;
		removeFooterView(loadingView);
		removeHeaderView(loadingView);
		if (show) {
			if (loadingMode == LoadingMode.SCROLL_TO_TOP)
				addHeaderView(loadingView, null, false);
			else if (loadingMode == LoadingMode.SCROLL_TO_BOTTOM)
				addFooterView(loadingView, null, false);
		}
	}

	void pageLoaded() {
		showLoading(false);
		if (stopPosition == StopPosition.START_OF_LIST) {
			setSelection(0);
		} else if (stopPosition == StopPosition.END_OF_LIST) {
			setSelection(getCount() - 1);
		}
	}

	/**
	 * No more pages are shown as loading.
	 */
	public void endOfList() {
		showLoading(false);
	}
}
