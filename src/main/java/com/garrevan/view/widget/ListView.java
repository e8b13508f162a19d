/*
 * Shows JSON records in an Android ListView, building each row from this view's children. The
 * records come from a URL, an inline JSON string or a local database query. queryDataSource()
 * loads them on a background thread, and processData() refills the shared mDataList under its lock
 * and posts REFRESH_LIST_DATA. The handler then gives the adapter a copy of the list. The selected
 * or touched row index is kept as a string in operaValue, which getData(), removeData() and the
 * actions read to find the current record.
 */
package com.garrevan.view.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.garrevan.base.core.BaseHandler;
import com.garrevan.base.data.DBUtil;
import com.garrevan.base.define.Constant;
import com.garrevan.base.define.Server;
import com.garrevan.base.request.HttpBlockRequest;
import com.garrevan.base.util.FileUtil;
import com.garrevan.base.util.HttpHelper;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.Util;
import com.garrevan.view.R;
import com.garrevan.view.core.IDataSource;
import com.garrevan.view.domain.Condition;
import com.garrevan.view.domain.Listener;
import com.garrevan.view.util.ActionUtil;
import com.garrevan.view.util.ParserUtil;
import com.garrevan.view.util.ViewUtil;
import com.ixritec.machtalk.bean.export.Custom;
import com.ixritec.machtalk.http.HttpCallback;
import com.ixritec.machtalk.http.core.HttpProxy;
import com.ixritec.machtalk.http.core.ICallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListView extends BaseView implements IDataSource {
	private static final String TAG = ListView.class.getSimpleName();
	private JSONObject dataJson;
	private LayoutInflater inflater;
	private MyListAdapter adapter;
	private String url = null;
	private String type = null;
	private String sortColumn = null;
	private String sortType = null;
	private String itemHeight = null;
	private String divider;
	private String data;
	private ArrayList<JSONObject> mDataList;
	private Condition logic = new Condition();
	private static final int REFRESH_LIST_DATA = 9001;
	
	/**
	 * The adapter takes its copy of mDataList while the lock is held, so later background changes
	 * stay invisible to it until the next refresh message.
	 */
	protected BaseHandler handler = new BaseHandler() {
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_LIST_DATA:
				if (adapter != null) {
					synchronized (mDataList) {
						adapter.setDataList(mDataList);
					}
				}
				break;
			}
		}
	};
	
	public ListView(Context context) {
		super(context);
		view = new android.widget.ListView(context);
		view.setId(viewIdCounter);
		mDataList = new ArrayList<JSONObject>();
		handler.addSelf(handler);
	}
	
	/**
	 * Keeps the inline JSON source only when tmp is false; a temporary value is ignored.
	 */
	public void setData(String data, boolean tmp) {
		if (!tmp)
			this.data = data;
	}

	@Override
	public void show() {
		android.widget.ListView listView = (android.widget.ListView) view;
		super.show();
		listView.setCacheColorHint(0);
		
		// Loading starts before the adapter exists, so the adapter is seeded with whatever
		// mDataList holds now and is updated again when the loader posts its refresh message.
		queryDataSource();

		inflater = LayoutInflater.from(context);
		adapter = new MyListAdapter();
		synchronized (mDataList) {
			adapter.setDataList(mDataList);
		}
		listView.setAdapter(adapter);

		// A value starting with "#" is a color, the literal "null" removes the divider, and
		// anything else is an image name looked up in the device's cache.
		if (divider != null) {
			if (divider.startsWith("#")) {
				listView.setDivider(new ColorDrawable(Color.parseColor(divider)));
			} else if ("null".equals(divider)) {
				listView.setDivider(null);
			} else {
				Drawable drawable = FileUtil.loadImgFromCache(xmlContainer.getDevice(), divider);
				listView.setDivider(drawable);
			}
		}
		// With both pressed and normal images set, rows draw their own state background in
		// getView, so the list background is cleared.
		if (upImg != null && downImg != null) {
			ViewUtil.setBackgroundCompatible(listView, null);
		}
	}
	
	@Override
	public void setEventListener() {
		if (listeners != null) {
			for (final Listener listener : listeners) {
				if ("itemLongClick".equals(listener.getType())) {
					((android.widget.ListView) view).setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
						@Override
						public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
							// The action reads the chosen row through getData(), which parses this
							// position back; returning true keeps a long press from also firing as
							// a click.
							operaValue = String.valueOf(position);
							ActionUtil.performAction(xmlContainer, listener.getCondition(), name);
							return true;
						}
					});
				}
				if ("itemClick".equals(listener.getType())) {
					((android.widget.ListView) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							operaValue = String.valueOf(position);
							ActionUtil.performAction(xmlContainer, listener.getCondition(), name);
						}
					});
				}
			}
		}
	}

	public void setCurrentItem(int currentItem) {
		operaValue = String.valueOf(currentItem);
	}

	@Override
	public JSONObject getData() {
		// operaValue must hold a decimal index; an empty list or an index outside the list yields
		// null.
		if (operaValue != null && mDataList != null && mDataList.size() > 0) {
			int currentItem = Integer.parseInt(operaValue);
			if (currentItem >= 0 && currentItem < mDataList.size()) {
				synchronized (mDataList) {
					return mDataList.get(currentItem);
				}
			}
		}
		return null;
	}

	@Override
	public void removeData() {
		if (mDataList != null && adapter != null) {
			synchronized (mDataList) {
				mDataList.remove(Integer.parseInt(operaValue));
				// The adapter holds its own copy, so it must be given the shortened list again
				// after the removal.
				adapter.setDataList(mDataList);
			}
			adapter.refresh();
		}
	}
	
	public void refresh() {
		queryDataSource();
	}
	
	public void refreshShow() {
		if (adapter != null) {
			adapter.refresh();
		}
	}

	/**
	 * Each call starts a new thread. Sources are tried in this order: url, then inline data, then
	 * a database query by type with the configured sort column and order.
	 */
	private void queryDataSource() {
		new Thread() {
			JSONArray dataArray = null;

			@Override
			public void run() {
				try {
					request(1);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			// count is the attempt number, starting at 1. A failed attempt waits one second and
			// retries while count + 1 is at most 3, so there are at most three attempts.
			private void request(final int count) throws JSONException {
				if (url != null) {
					String realUrl = ParserUtil.explainVariable(xmlContainer, url);
					realUrl = getUrl(realUrl);
					// Requests to this host run synchronously on the loading thread and retry
					// after any failure; other URLs go through HttpProxy with a callback.
					if (realUrl.contains("newapi.machtalk.net")) {
						HttpBlockRequest request = new HttpBlockRequest(realUrl, "GET");
						HttpHelper.sendRequest(request);
						if (request.isSuccess()) {
							dataJson = request.getData();
							if (dataJson.has("data")) {
								dataArray = dataJson.getJSONArray("data");
								processData(dataArray);
							}
						} else {
							Log.e(TAG, "数据请求错误：" + request.getError());
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							if (count + 1 <= 3) {
								try {
									request(count + 1);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					} else {
						ICallback callback = new HttpCallback<Custom>() {
							@Override
							public void onSuccess(Custom result) {
								try {
									dataJson = new JSONObject(result.getContent());
									if (dataJson.has("data")) {
										dataArray = dataJson.getJSONArray("data");
										processData(dataArray);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onFailed(String result) {
								Log.e(TAG, "数据请求错误：" + result);
								// A failure is retried only when its text equals this exact
								// timeout response. Any other failure is only logged, and
								// mDataList keeps its old records.
								if ("{\"code\":\"-3003\",\"msg\":\"http请求超时\"}".equals(result)) {
									Log.e(TAG, "get list data from server error, try again:" + count);
									try {
										Thread.sleep(1000);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									if (count + 1 <= 3) {
										try {
											request(count + 1);
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								}
							}
						};
						Map<String, Object> vars = new HashMap<String, Object>();
						vars.put("need_login", "");
						HttpProxy.instance().get(realUrl, vars, callback);
					}
				} else if (data != null) {
					// Variables in the inline string are resolved before it is parsed as a JSON
					// array of records.
					String tmp = ParserUtil.explainVariable(xmlContainer, data);
					dataArray = new JSONArray(tmp);
					processData(dataArray);
				} else {
					Log.i(TAG, "数据种类：type=" + type);
					String result = DBUtil.instance().queryCommonData(ParserUtil.explainVariable(xmlContainer, type),
							sortColumn, sortType);
					dataJson = new JSONObject(result);
					if (dataJson.has("data")) {
						dataArray = dataJson.getJSONArray("data");
						processData(dataArray);
					}
				}
			}
		}.start();
	}

	public String getUrl(String realUrl) {
		if (!realUrl.contains("http://") && !realUrl.contains("https://")) {
			realUrl = Server.httpServer_V20 + realUrl;
		}
		return realUrl;
	}
	
	private void processData(JSONArray dataArray) throws JSONException {
		// The list is cleared and refilled under one lock, so the handler never copies a
		// half-built list. Records are converted only for URL sources on devices that pass the
		// is16ASocketType check, and a record converted to null is dropped.
		synchronized (mDataList) {
			mDataList.clear();
			boolean isIRDevice = ViewUtil.is16ASocketType(xmlContainer.getDevice());
			for (int i = 0; i < dataArray.length(); i++) {
				JSONObject data = dataArray.getJSONObject(i);
				if (url != null && isIRDevice) {
					data = convertData(data);
				}
				if (data != null)
					mDataList.add(data);
			}
		}
		handler.sendEmptyMessage(REFRESH_LIST_DATA);
		Log.i(TAG, "get timer task list ok");
	}
	
	public void setLogic(Condition logic) {
		this.logic = logic;
	}

	private class MyListAdapter extends BaseAdapter {
		private List<JSONObject> dataList;
		
		/**
		 * Stores a shallow copy so the loading thread can change mDataList without altering what
		 * the list draws; a null list is ignored and the old data stays.
		 */
		public void setDataList(ArrayList<JSONObject> dataList) {
			if (dataList != null) {
				this.dataList = (ArrayList<JSONObject>) dataList.clone();
				notifyDataSetChanged();
			}
		}
		
		public void refresh() {
			notifyDataSetChanged();
		}
		
		public void clearDataList() {
			if (this.dataList != null) {
				this.dataList.clear();
			}
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		@SuppressLint("InflateParams")
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Points operaValue at the row being bound and runs the logic condition, so the
			// condition sees this row's record through getData() before the child views are
			// filled.
			operaValue = String.valueOf(position);
			ActionUtil.performAction(xmlContainer, logic, getName());

			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_item, null);
				// With both images set, the row gets a pressed-state background; a "#" value is
				// parsed as a color, and other values are loaded as images.
				if (upImg != null && downImg != null) {
					StateListDrawable bg = new StateListDrawable();
					Drawable upDrawable;
					if (upImg.startsWith("#")) {
						upDrawable = new ColorDrawable(Color.parseColor(upImg));
					} else {
						upDrawable = loadImg(upImg);
					}
					Drawable downDrawable;
					if (downImg.startsWith("#")) {
						downDrawable = new ColorDrawable(Color.parseColor(downImg));
					} else {
						downDrawable = loadImg(downImg);
					}
					bg.addState(new int[] { android.R.attr.state_pressed }, downDrawable);
					bg.addState(new int[] {}, upDrawable);
					ViewUtil.setBackgroundCompatible(convertView, bg);
				}

				RelativeLayout relative = new RelativeLayout(context);
				((RelativeLayout) convertView).addView(relative);

				// Rows default to a height of "100", which is resolved through the container and
				// rounded.
				if (itemHeight == null) {
					itemHeight = "100";
				}
				ViewGroup.LayoutParams params = relative.getLayoutParams();
				if (params != null) {
					params.width = ViewGroup.LayoutParams.MATCH_PARENT;
					params.height = Util.getRound(xmlContainer.getValue(itemHeight));
					relative.setLayoutParams(params);
				}

				viewHolder = new ViewHolder();
				// Each child creates its view once per new row, and the holder keeps that view at
				// the child's index so recycled rows can reuse it.
				for (int i = 0; i < children.size(); i++) {
					relative.addView(children.get(i).updateView(null));
					viewHolder.views[i] = children.get(i).getView();
				}
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// On every bind, child views are made non-focusable, because focusable children stop
			// ListView from delivering item clicks. Each also gets a touch listener that records
			// this row's position without consuming the touch.
			for (int i = 0; i < children.size(); i++) {
				viewHolder.views[i].setFocusable(false);
				viewHolder.views[i].setOnTouchListener(new View.OnTouchListener() {
					@SuppressLint("ClickableViewAccessibility")
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						operaValue = String.valueOf(position);
						return false;
					}
				});
				children.get(i).updateView(viewHolder.views[i]);
			}

			return convertView;
		}

		private class ViewHolder {
			public View[] views = null;

			public ViewHolder() {
				// The holder has one slot per child; 5 is used only when there are no children.
				int size = 5;
				if (children != null) {
					size = children.size();
				}
				views = new View[size];
			}
		}
	}

	/**
	 * For records whose dvid matches SEND_THIRD_OPT_CODE, the value is stripped of backslashes and
	 * parsed as JSON, and the first entry of its "as" object replaces dvid and value. For example,
	 * value {"as":{"k1":"v1"}} gives dvid "k1" and value "v1". A record without an "as" object is
	 * returned unchanged, and a parse failure is logged and leaves the record as it was.
	 */
	private JSONObject convertData(JSONObject data) {
		if (data != null) {
			String aid = data.optString("dvid");
			String value = data.optString("value");
			try {
				if (Constant.IR_KTB_AID.SEND_THIRD_OPT_CODE.getAid().equals(aid)) {
					value = value.replaceAll("\\\\", "");
					JSONObject value_as = new JSONObject(value).optJSONObject("as");
					if (value_as != null) {
						Iterator<String> keys = value_as.keys();
						while (keys.hasNext()) {
							String key = keys.next();
							String v = value_as.optString(key, null);
							if (key != null && v != null) {
								data.put("dvid", key);
								data.put("value", v);
							} else {
								data = null;
							}
							break;
						}
					}
				}
			} catch (JSONException e) {
				Log.e(TAG, "convertData error:" + e.getMessage());
			}
		}
		return data;
	}
}
