package com.garrevan.view.widget.page;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Adapter of an InfiniteScrollListView. When the row at the loading end of the list is shown, it
 * asks for the next page through onScrollNext(); the subclass calls lock() while loading, then
 * notifyHasMore() or notifyEndOfList() when the page is in.
 */
public abstract class InfiniteScrollListAdapter extends BaseAdapter {
	protected static String TAG = InfiniteScrollListAdapter.class.getSimpleName();

	private InfiniteScrollListView.LoadingMode loadingMode = InfiniteScrollListView.LoadingMode.SCROLL_TO_BOTTOM;
	private boolean locked = false;
	private boolean hasMore = true;
	InfiniteScrollListView listView;

	public abstract void onScrollNext();

	public abstract View getInfiniteScrollListView(int position, View convertView, ViewGroup parent);

	public void setLoadingMode(InfiniteScrollListView.LoadingMode loadingMode) {
		this.loadingMode = loadingMode;
	}

	protected void lock() {
		locked = true;
		if (listView != null)
			listView.showLoading(true);
	}

	protected void notifyHasMore() {
		locked = false;
		hasMore = true;
		if (listView != null)
			listView.pageLoaded();
	}

	protected void notifyEndOfList() {
		locked = false;
		hasMore = false;
		if (listView != null)
			listView.pageLoaded();
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		if (!locked && hasMore && listView != null
				&& ((loadingMode == InfiniteScrollListView.LoadingMode.SCROLL_TO_BOTTOM && position == getCount() - 1)
				|| (loadingMode == InfiniteScrollListView.LoadingMode.SCROLL_TO_TOP && position == 0))) {
			// asked after this layout pass, since loading changes the data being laid out
			locked = true;
			listView.post(new Runnable() {
				@Override
				public void run() {
					locked = false;
					onScrollNext();
				}
			});
		}
		return getInfiniteScrollListView(position, convertView, parent);
	}
}
