/*
 * Screen that lists history entries in a ListView, with a back button and a label that both close
 * it. A SimpleAdapter binds each map's "title" and "time" values, in that order, to the two text
 * views of a history_item row.
 */
package com.garrevan.view.widget;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;

import com.garrevan.view.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HistoryView extends BaseContainer implements View.OnClickListener{

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.history_page);
		LinearLayout contentLayout = (LinearLayout) findViewById(R.id.history_layout);
		android.widget.ListView mListView = (android.widget.ListView) contentLayout.findViewById(R.id.history_content);
		ImageButton backButton = (ImageButton) contentLayout.findViewById(R.id.btn_history_back);
		android.widget.TextView mTextView = (android.widget.TextView) contentLayout.findViewById(R.id.text_history_back);
		backButton.setOnClickListener(this);
		mTextView.setOnClickListener(this);
		// Rows appear in the order of the list returned by initData.
		SimpleAdapter adapter = new SimpleAdapter(this,initData(),
				R.layout.history_item,new String[]{"title","time"},new int[]{R.id.hostory_item_title,R.id.hostory_item_time});
		mListView.setAdapter(adapter);
	}
	
	/**
	 * Returns three fixed entries. The keys used here must match the from array given to the
	 * SimpleAdapter, or the rows show empty text.
	 */
	private List<Map<String,Object>> initData(){
		List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("title", "item1");
		map.put("time", "2014-11-26 11:12:30");
		list.add(map);
		Map<String, Object> map1 = new HashMap<String, Object>();
		map1.put("title", "item2");
		map1.put("time", "2014-11-26 11:12:30");
		list.add(map1);
		Map<String, Object> map2 = new HashMap<String, Object>();
		map2.put("title", "item2");
		map2.put("time", "2014-11-26 11:12:30");
		list.add(map2);
		return list;
	}

	@Override
	public void onClick(View v) {
		finish();
	}

}
