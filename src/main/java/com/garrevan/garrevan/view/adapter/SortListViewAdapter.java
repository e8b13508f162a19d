package com.garrevan.garrevan.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrevan.base.util.Util;
import com.garrevan.garrevan.view.SortListViewModel;

import java.util.List;

/**
 * The rows of a letter-sorted list; the first row of each letter shows the letter above it.
 */
public class SortListViewAdapter extends BaseAdapter {
	private final Context context;
	private final List<SortListViewModel> list;

	public SortListViewAdapter(Context context, List<SortListViewModel> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public SortListViewModel getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * The first row filed under the letter, or -1. The common rows on top are not filed under a
	 * letter.
	 */
	public int getPositionForSection(char section) {
		for (int i = 0; i < list.size(); i++) {
			String letters = list.get(i).getSortLetters();
			if (letters != null && letters.length() == 1 && letters.toUpperCase().charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			LinearLayout layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.VERTICAL);
			holder = new ViewHolder();
			holder.letter = new TextView(context);
			holder.letter.setBackgroundColor(Color.rgb(0xEE, 0xEE, 0xEE));
			holder.letter.setPadding(Util.dp2px(context, 15), Util.dp2px(context, 4), 0, Util.dp2px(context, 4));
			holder.name = new TextView(context);
			holder.name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			holder.name.setTextColor(Color.rgb(0x33, 0x33, 0x33));
			holder.name.setPadding(Util.dp2px(context, 15), Util.dp2px(context, 12), 0, Util.dp2px(context, 12));
			layout.addView(holder.letter);
			layout.addView(holder.name);
			layout.setTag(holder);
			convertView = layout;
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SortListViewModel model = list.get(position);
		String letters = model.getSortLetters();
		boolean first = letters != null && letters.length() == 1
				&& getPositionForSection(letters.toUpperCase().charAt(0)) == position;
		holder.letter.setVisibility(first ? View.VISIBLE : View.GONE);
		holder.letter.setText(letters);
		holder.name.setText(model.getName());
		return convertView;
	}

	private static class ViewHolder {
		TextView letter;
		TextView name;
	}
}
