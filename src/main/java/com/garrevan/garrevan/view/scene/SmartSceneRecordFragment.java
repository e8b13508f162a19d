/*
 * Shows a paged, pull-to-refresh list of scene execution records, one expandable group per record
 * with its detail steps as children. Refresh, retry and load-more first check the network and the
 * MachtalkSDK server connection, then request a page with the current pageNo and pageSize.
 * handleMsg reacts to the success, failure and refresh message codes by merging pages into the
 * shared list, switching between the list and the fail layout, and reporting the outcome to
 * PullToRefreshLayout. RecordAdapter reads that same list and hides a group's date when it matches
 * the previous record's date, drawing connecting lines instead.
 */
package com.garrevan.garrevan.view.scene;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrevan.base.core.BaseHandler;
import com.garrevan.base.define.ID;
import com.garrevan.base.util.NetworkUtil;
import com.garrevan.base.util.Util;
import com.garrevan.baseapp.R;
import com.garrevan.garrevan.adapter.HttpRequestAdapter;
import com.garrevan.garrevan.util.Utils;
import com.garrevan.garrevan.widget.pullablescrollview.PullToRefreshLayout;
import com.ixritec.machtalk.MachtalkSDK;
import com.ixritec.scene.bean.SceneRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SmartSceneRecordFragment extends Fragment implements View.OnClickListener,
		PullToRefreshLayout.OnRefreshListener {

	protected View view;
	private Activity mActivity;

	private PullToRefreshLayout pullToRefreshLayout;
	private ExpandableListView listView;

	private View failLayout;// 加载失败或无数据显示图
	private ImageView failImg;
	private TextView failTitleTv;
	private TextView failContentTv;

	/**
	 * Next page to request; processLogic, a retry and a pull-down refresh all reset it to 1, and
	 * handleMsg increments it only after a non-empty page, so an empty or failed later page is
	 * requested again on the next pull-up.
	 */
	private int pageNo = 1; // 页码
	private int pageSize = 10; // 页大小
	/**
	 * Record count taken from the last success message; onLoadMore compares it with list.size() to
	 * stop paging without another request.
	 */
	private int total;// 总条数
	/**
	 * The same instance is handed to RecordAdapter in processLogic, so the adapter sees every
	 * clear and addAll made here once notifyDataSetChanged runs.
	 */
	private ArrayList<SceneRecord> list;
	private RecordAdapter adapter;

	// 消息处理
	private BaseHandler mHandler = new BaseHandler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Messages that arrive while the fragment is not attached to its activity are dropped,
			// so no view or resource is touched without a host.
			if (SmartSceneRecordFragment.this.isAdded()) {
				handleMsg(msg);
			}
			return true;
		}
	});

	@SuppressWarnings("unchecked")
	private void handleMsg(Message msg) {
		switch (msg.what) {
		case ID.GET_SCENE_RECORD_SUCCESS:// 获取联动执行记录成功
			Map<String, Object> map = (Map<String, Object>) msg.obj;
			total = (Integer) map.get("total");
			List<SceneRecord> cList = (List<SceneRecord>) map.get("result");
			// A first-page result replaces the list, while later pages are appended. For example,
			// with pageSize 10, a first page of 10 items leaves the list at 10 and pageNo at 2;
			// the next page is then appended after those 10.
			if (pageNo == 1) {
				list.clear();
			}
			if (cList == null || cList.size() == 0) {// 没有数据
				// An empty first page means there are no records at all, so the fail layout shows
				// the empty-scene face and pull-up stays disabled; an empty later page keeps
				// pull-up on and ends the load-more.
				if (pageNo == 1) {
					failLayout.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
					failImg.setImageResource(R.drawable.icon_face_scene);
					failTitleTv.setText(R.string.no_scene_report);
					failContentTv.setVisibility(View.GONE);
					pullToRefreshLayout.refreshFinish(1);
					pullToRefreshLayout.setCanPullUp(false);
				} else {// 上啦没有更多数据
					pullToRefreshLayout.setCanPullUp(true);
					pullToRefreshLayout.loadMoreFinish(2);
				}
			} else {
				pullToRefreshLayout.setCanPullUp(true);
				failLayout.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				if (pageNo == 1) {
					pullToRefreshLayout.refreshFinish(0);
				} else {
					pullToRefreshLayout.loadMoreFinish(0);
				}
				pageNo++;
				list.addAll(cList);
			}
			adapter.notifyDataSetChanged();
			// All groups are re-expanded after each change because the group click listener
			// consumes clicks, so children are meant to always stay visible.
			for (int i = 0; i < list.size(); i++) {
				listView.expandGroup(i);
			}
			Utils.setListViewHeightBasedOnChildren(listView);
			break;
		case ID.GET_SCENE_RECORD_FAIL:// 获取联动执行记录失败
			// Only a first-page failure clears the list and shows the fail layout; a failed later
			// page keeps the rows already loaded.
			if (pageNo == 1) {
				pullToRefreshLayout.refreshFinish(1);
				failLayout.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
				list.clear();
				adapter.notifyDataSetChanged();
				Utils.setListViewHeightBasedOnChildren(listView);
				failImg.setImageResource(R.drawable.icon_face_data);
				failTitleTv.setText(R.string.load_data_fail);
				failContentTv.setVisibility(View.VISIBLE);
				pullToRefreshLayout.setCanPullUp(false);// 禁用上啦加载更多
			} else {// 上啦加载更多失败
				pullToRefreshLayout.setCanPullUp(true);
				pullToRefreshLayout.loadMoreFinish(1);
			}
			if (msg.obj != null) {
				Util.showToast((String) msg.obj);
			}
			break;
		case ID.LOCATION_SCENE_DATA_REFRESH:
			if (msg.obj instanceof Integer) {
				int i = (Integer) msg.obj;
				// The auto-refresh runs only when the message carries an Integer equal to its own
				// code; any other payload is ignored.
				if (i == msg.what) { // 携带的值与消息码相同时自动刷新
					pullToRefreshLayout.autoRefresh();
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mActivity = getActivity();
		// The handler is registered here and unregistered in onDestroy, so these two calls must
		// stay paired.
		mHandler.addSelf(mHandler);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept across view re-creation; it is detached from its old parent
		// first, because a View can have only one parent.
		if (view != null) {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		} else {
			view = loadViewLayout(inflater);
		}
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// This runs on every view creation, so processLogic rebuilds the list and adapter and
		// reloads the first page each time.
		findViewById(view);
		setListener();
		processLogic();
	}

	private View loadViewLayout(LayoutInflater inflater) {
		return inflater.inflate(R.layout.fragment_smart_scene_record, null);
	}

	private void findViewById(View v) {
		pullToRefreshLayout = (PullToRefreshLayout) v.findViewById(R.id.pull_refresh_layout);
		listView = (ExpandableListView) v.findViewById(R.id.listView);

		failLayout = v.findViewById(R.id.fail_layout);
		failImg = (ImageView) failLayout.findViewById(R.id.fail_img);
		failTitleTv = (TextView) failLayout.findViewById(R.id.tv_loading_fail_title);
		failContentTv = (TextView) failLayout.findViewById(R.id.tv_loading_fail_content);
	}

	private void setListener() {
		pullToRefreshLayout.setOnRefreshListener(this);
		failLayout.setOnClickListener(this);
		// Returning true consumes the group click, so ExpandableListView does not collapse or
		// expand the group.
		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				v.setClickable(true);
				return true;
			}
		});
	}

	private void processLogic() {
		list = new ArrayList<SceneRecord>();
		adapter = new RecordAdapter(mActivity, list);
		listView.setAdapter(adapter);
		listView.setGroupIndicator(null);
		failLayout.setVisibility(View.GONE);
		// Pull-up stays off until the first successful non-empty page turns it on, so load-more
		// cannot start before page one has loaded.
		pullToRefreshLayout.setCanPullUp(false);
		if (!NetworkUtil.isNetworkAvailable(mActivity)) {// 未连接网络
			initViewFail();
			Util.showToast(R.string.tip_network_unavailable);
		} else if (!MachtalkSDK.getMessageManager().isServerConnected()) {// 服务器未连接
			initViewFail();
			Util.showToast(R.string.tip_server_unconnect);
		} else {
			pageNo = 1;
			loadSceneRecordData();
		}
	}

	private void initViewFail() {
		failLayout.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
		failImg.setImageResource(R.drawable.icon_face_data);
		failTitleTv.setText(R.string.load_data_fail);
		failContentTv.setVisibility(View.VISIBLE);
	}

	/** 加载获取联动执行记录数据 */
	private void loadSceneRecordData() {
		// Only the request is issued here; the list is updated later in handleMsg, driven by the
		// success and failure message codes.
		HttpRequestAdapter.getSmartSceneRecords(pageNo, pageSize);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mHandler.removeSelf(mHandler);
	}

	/** 点击事件 */
	@Override
	public void onClick(View v) {
		// The retry resets pageNo to 1 and reloads from the first page.
		if (v.getId() == R.id.fail_layout) {// 重新加载数据
			if (!NetworkUtil.isNetworkAvailable(mActivity)) {// 未连接网络
				Util.showToast(R.string.tip_network_unavailable);
			} else if (!MachtalkSDK.getMessageManager().isServerConnected()) {// 服务器未连接
				Util.showToast(R.string.tip_server_unconnect);
			} else {
				pageNo = 1;
				loadSceneRecordData();
			}
		}
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		if (!NetworkUtil.isNetworkAvailable(mActivity)) {// 未连接网络
			onRefreshFail();
			Util.showToast(R.string.tip_network_unavailable);
		} else if (!MachtalkSDK.getMessageManager().isServerConnected()) {// 服务器未连接
			onRefreshFail();
			Util.showToast(R.string.tip_server_unconnect);
		} else {
			pageNo = 1;
			loadSceneRecordData();
		}
	}

	/** 下拉刷新失败 */
	private void onRefreshFail() {
		failLayout.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
		failImg.setImageResource(R.drawable.icon_face_data);
		failTitleTv.setText(R.string.load_data_fail);
		failContentTv.setVisibility(View.VISIBLE);
		pullToRefreshLayout.refreshFinish(1);
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		if (!NetworkUtil.isNetworkAvailable(mActivity)) {// 未连接网络
			onLoadMoreFail();
			Util.showToast(R.string.tip_network_unavailable);
		} else if (!MachtalkSDK.getMessageManager().isServerConnected()) {// 服务器未连接
			onLoadMoreFail();
			Util.showToast(R.string.tip_server_unconnect);
		} else {
			// If every record reported by total is already loaded, load-more ends without a
			// request. For example, with total 10 and 10 rows listed, no page 2 is fetched.
			if (total == list.size()) {
				pullToRefreshLayout.loadMoreFinish(2);
			} else {
				loadSceneRecordData();
			}
		}
	}

	/** 上啦加载更多失败 */
	private void onLoadMoreFail() {
		pullToRefreshLayout.loadMoreFinish(1);
	}

	/** 记录适配器 */
	private class RecordAdapter extends BaseExpandableListAdapter {

		private Context context;
		private ArrayList<SceneRecord> list;

		public RecordAdapter(Context context, ArrayList<SceneRecord> list) {
			this.context = context;
			this.list = list;
		}

		@Override
		public int getGroupCount() {
			// A null list counts as zero groups.
			return list != null ? list.size() : 0;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// A null record or null details list gives zero children instead of failing.
			return list.get(groupPosition) != null ? list.get(groupPosition).getDetails() != null ? list.get(
					groupPosition).getDetails().size() : 0 : 0;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return list.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return list.get(groupPosition) != null ? list.get(groupPosition).getDetails() != null ? list.get(
					groupPosition).getDetails().get(childPosition) : null : null;
		}

		@Override
		public long getGroupId(int groupPosition) {
			// Group and child ids are their positions, so an id names a slot rather than a
			// particular record.
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			GroupViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_scene_record_parent, parent, false);
				holder = new GroupViewHolder();
				holder.dateTv = (TextView) convertView.findViewById(R.id.date_tv);
				holder.timeTv = (TextView) convertView.findViewById(R.id.time_tv);
				holder.nameTv = (TextView) convertView.findViewById(R.id.name_tv);
				holder.statusTv = (TextView) convertView.findViewById(R.id.status_tv);
				holder.dividerLayout = convertView.findViewById(R.id.divider_layout);
				holder.topLine = convertView.findViewById(R.id.line_top_v);
				convertView.setTag(holder);
			} else {
				holder = (GroupViewHolder) convertView.getTag();
			}
			SceneRecord item = list.get(groupPosition);
			// 处理日期显示，第一条记录需要显示日期，非第一条记录，如果日期与前一条记录相同，需要隐藏，并显示分割线
			holder.dateTv.setVisibility(View.VISIBLE);
			holder.dividerLayout.setVisibility(View.GONE);
			holder.topLine.setVisibility(View.GONE);
			if (groupPosition == 0) {
				holder.dateTv.setText(getFormatDateString(item.getCreateTime()));
			} else {
				// The date is compared with the previous group at month-day precision. For
				// example, records at 03-05 10:00 and 03-05 09:00 give the second group no date
				// label, only the divider and the top line.
				SceneRecord lastItem = list.get(groupPosition - 1);
				String dateString = getFormatDateString(item.getCreateTime());
				String lastDateString = getFormatDateString(lastItem.getCreateTime());
				if (dateString.equals(lastDateString)) {
					holder.dateTv.setVisibility(View.GONE);
					holder.dividerLayout.setVisibility(View.VISIBLE);
					holder.topLine.setVisibility(View.VISIBLE);
				}
				holder.dateTv.setText(dateString);
			}
			// 显示当前条目的其他信息
			holder.timeTv.setText(getFormatTimeString(item.getCreateTime()));
			holder.nameTv.setText(item.getSceneName());
			// A status of 0 shows the success text; any other value shows the failure text.
			if (item.getStatus() == 0) {// 已执行
				holder.statusTv.setText(context.getResources().getString(R.string.execute_succeed));
			} else {
				holder.statusTv.setText(context.getResources().getString(R.string.execute_fail));
			}
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			ChildViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_scene_record_child, parent, false);
				holder = new ChildViewHolder();
				holder.timeTv = (TextView) convertView.findViewById(R.id.time_tv);
				holder.nameTv = (TextView) convertView.findViewById(R.id.name_tv);
				holder.statusIv = (ImageView) convertView.findViewById(R.id.status_iv);
				holder.statusTv = (TextView) convertView.findViewById(R.id.status_tv);
				holder.deviceTv = (TextView) convertView.findViewById(R.id.device_tv);
				holder.bottomLine = convertView.findViewById(R.id.line_bottom_v);
				convertView.setTag(holder);
			} else {
				holder = (ChildViewHolder) convertView.getTag();
			}
			// A group with no details still gets its row cleared, so a recycled child view does
			// not show stale text.
			if (list.get(groupPosition) == null || list.get(groupPosition).getDetails() == null
					|| list.get(groupPosition).getDetails().size() == 0) {// 记录为空，清空显示内容
				holder.timeTv.setText("00:00");
				holder.timeTv.setVisibility(View.INVISIBLE);
				holder.nameTv.setText("");
				holder.statusTv.setText("");
				holder.deviceTv.setText("");
				holder.bottomLine.setVisibility(View.INVISIBLE);
				return convertView;
			}
			SceneRecord.SceneRecordDetail item = (SceneRecord.SceneRecordDetail) list.get(groupPosition)
					.getDetails().get(childPosition);
			holder.timeTv.setText(getFormatTimeString(item.getCreateTime()));
			if (item.getType() == 0) {// 动作类型：0设备控制
				holder.nameTv.setText(item.getDeviceName());
				// Device control formats its value by device type id: 1 shows the raw value, 2
				// maps "1" to on and anything else to off, and 5 shows the enum value; any other
				// id leaves the device text blank.
				if (item.getDeviceTypeId() == 1) {
					holder.deviceTv.setText(item.getDeviceValueName() + " " + item.getValue());
				} else if (item.getDeviceTypeId() == 2) {
					holder.deviceTv.setText(item.getDeviceValueName()
							+ " "
							+ (String.valueOf(1).equals(item.getValue()) ? context.getResources().getString(
									R.string.switch_on) : context.getResources().getString(R.string.switch_off)));
				} else if (item.getDeviceTypeId() == 5) {
					holder.deviceTv.setText(item.getDeviceValueName() + " " + item.getEnumValue());
				} else {
					holder.deviceTv.setText("");
				}
			} else if (item.getType() == 1) {// 1：场景联动
				holder.nameTv.setText(item.getSceneName());
				holder.deviceTv.setText(String.valueOf(1).equals(item.getValue()) ? context.getResources().getString(
						R.string.switch_on) : context.getResources().getString(R.string.switch_off));
			} else if (item.getType() == 2) {// 2：场景执行
				holder.nameTv.setText(item.getSceneName());
				holder.deviceTv.setText(context.getResources().getString(R.string.smart_scene_action_status_execute));
			} else if (item.getType() == 3) {// 3：发送
				holder.nameTv.setText(context.getResources().getString(R.string.smart_scene_action_send1));
				holder.deviceTv.setText("");
			} else {// 其他情况不支持
				holder.nameTv.setText("");
				holder.deviceTv.setText("");
			}
			// The execution time is shown only for status 0; status 2 adds the status icon with
			// the offline text, and every other status gets the not-executed text.
			if (item.getStatus() == 0) {// 0已执行
				holder.timeTv.setVisibility(View.VISIBLE);
				holder.statusIv.setVisibility(View.GONE);
				holder.statusTv.setText(context.getResources().getString(R.string.execute_succeed));
			} else {
				holder.timeTv.setVisibility(View.INVISIBLE);
				if (item.getStatus() == 2) {// 2设备已离线
					holder.statusIv.setVisibility(View.VISIBLE);
					holder.statusTv.setText(context.getResources().getString(R.string.execute_fail_offline));
				} else {// 其他：未执行
					holder.statusIv.setVisibility(View.GONE);
					holder.statusTv.setText(context.getResources().getString(R.string.execute_fail_no_execute));
				}
			}
			// Inner children always get a bottom line. The last child of a group gets one only
			// when the next group falls on the same month-day, so it joins the top line that
			// getGroupView draws for that next group; the last group never gets one.
			if (childPosition != list.get(groupPosition).getDetails().size() - 1) {
				holder.bottomLine.setVisibility(View.VISIBLE);
			} else {
				holder.bottomLine.setVisibility(View.INVISIBLE);
				if (groupPosition != list.size() - 1) {// 下一组记录与当前记录同一天时显示末尾分割线
					SceneRecord nextItem = list.get(groupPosition + 1);
					// The date compared here is the detail's own creation time, not its parent
					// record's.
					String dateString = getFormatDateString(item.getCreateTime());
					String lastDateString = getFormatDateString(nextItem.getCreateTime());
					if (dateString.equals(lastDateString)) {
						holder.bottomLine.setVisibility(View.VISIBLE);
					}
				}
			}
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		/** 获取格式化后的月日字符串 */
		private String getFormatDateString(String timeString) {
			long time = getTimeStamp(timeString);
			// A timestamp of 0 yields an empty string, so records whose time parses to 0 share the
			// same empty date label and compare as the same day.
			return time == 0 ? "" : Util.formatTime(time,
					context.getResources().getString(R.string.format_time_mmdd));
		}

		/** 获取格式化后的时分字符串 */
		private String getFormatTimeString(String timeString) {
			long time = getTimeStamp(timeString);
			return time == 0 ? "" : Util.formatTime(time, "HH:mm");
		}

		/** 获取时间戳 */
		private Long getTimeStamp(String timeString) {
			// Record times are parsed with the pattern yyyy-MM-dd HH:mm:ss before being
			// reformatted as month-day or HH:mm.
			return Util.getTimeStamp(timeString, "yyyy-MM-dd HH:mm:ss");
		}

		/** 记录列表组条目ViewHolder */
		private class GroupViewHolder extends ViewHolder {
			private TextView dateTv;
			private View dividerLayout;

			private GroupViewHolder() {
				super();
			}
		}

		/** 记录列表子条目ViewHolder */
		private class ChildViewHolder extends ViewHolder {
			private TextView deviceTv;

			private ChildViewHolder() {
				super();
			}
		}

		/**
		 * Fields shared by the group and child holders; each subclass adds only the views its own
		 * layout needs.
		 */
		private class ViewHolder {
			protected TextView timeTv;
			protected ImageView pointIv;
			protected TextView nameTv;
			protected ImageView statusIv;
			protected TextView statusTv;
			protected View topLine;
			protected View bottomLine;
		}
	}

}
