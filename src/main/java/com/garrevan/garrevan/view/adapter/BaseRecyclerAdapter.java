package com.garrevan.garrevan.view.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A RecyclerView adapter over mDatas with an optional header (item 0) and footer (last item).
 * Subclasses create and bind the data rows; realPosition is the index in mDatas.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private static final int TYPE_HEADER = -1;
	private static final int TYPE_FOOTER = -2;

	protected List<T> mDatas = new ArrayList<T>();
	private View mHeaderView;
	private View mFooterView;

	public void setHeaderView(View headerView) {
		mHeaderView = headerView;
		notifyDataSetChanged();
	}

	public void setFooterView(View footerView) {
		mFooterView = footerView;
		notifyDataSetChanged();
	}

	public View getHeaderView() {
		return mHeaderView;
	}

	public void addDatas(List<T> datas) {
		mDatas.addAll(datas);
		notifyDataSetChanged();
	}

	public void clearData() {
		mDatas.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getItemViewType(int position) {
		if (mHeaderView != null && position == 0) {
			return TYPE_HEADER;
		}
		if (mFooterView != null && position == getItemCount() - 1) {
			return TYPE_FOOTER;
		}
		return 0;
	}

	@Override
	public int getItemCount() {
		return mDatas.size() + (mHeaderView == null ? 0 : 1) + (mFooterView == null ? 0 : 1);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if (viewType == TYPE_HEADER) {
			return new Holder(mHeaderView);
		}
		if (viewType == TYPE_FOOTER) {
			return new Holder(mFooterView);
		}
		return onCreate(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		onBindViewHolder(holder, position, Collections.emptyList());
	}

	/**
	 * Without payloads a row is bound in full, with them (notifyItemChanged(position, payload))
	 * through the payload form of onBind.
	 */
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
		if (getItemViewType(position) < 0) {
			return;
		}
		int realPosition = mHeaderView == null ? position : position - 1;
		if (payloads.isEmpty()) {
			onBind(holder, realPosition, mDatas.get(realPosition));
		} else {
			onBind(holder, realPosition, mDatas.get(realPosition), payloads);
		}
	}

	public abstract RecyclerView.ViewHolder onCreate(ViewGroup parent, int viewType);

	public abstract void onBind(RecyclerView.ViewHolder viewHolder, int realPosition, T data);

	public void onBind(RecyclerView.ViewHolder viewHolder, int realPosition, T data, List<Object> payloads) {
		onBind(viewHolder, realPosition, data);
	}

	public static class Holder extends RecyclerView.ViewHolder {
		public Holder(View itemView) {
			super(itemView);
		}
	}
}
