/*
 * Feeds a ListView with message rows that are loaded page by page from DataUtil through the
 * infinite-scroll base class, and toggles an empty-state text view as pages arrive. Each row gets
 * its title, content, time, icon and optional confirm button from the message's type, level, read
 * flag and device id. Tapping the confirm button on a pending family request, with network and
 * server connection up, stores the row position and message and sends a validation request. A
 * later call to familyConfirm marks that stored message as confirmed, both in memory and in
 * storage. Multi-choice mode shows checkboxes ticked from the caller's selectid list.
 */
package com.garrevan.garrevan.view.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garrevan.base.domain.Msg;
import com.garrevan.base.util.DataUtil;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.NetworkUtil;
import com.garrevan.base.util.Util;
import com.garrevan.baseapp.R;
import com.garrevan.view.widget.page.InfiniteScrollListAdapter;
import com.garrevan.garrevan.adapter.HttpRequestAdapter;
import com.garrevan.garrevan.view.MsgListActivity;
import com.ixritec.machtalk.MachtalkSDK;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MsgListAdapter extends InfiniteScrollListAdapter {
	private static final int PAGE_SIZE = 20;

	/**
	 * Page index passed to DataUtil. It only advances after a full page of PAGE_SIZE rows, so a
	 * short page ends the list without moving it.
	 */
	private int curPage = 0;
	private String type = null;
	/**
	 * Only the very first load uses this to set noMsgTxt from whether any rows came back.
	 */
	private boolean firstShow = true;
	private boolean mulChoice = false;

	/**
	 * List owned by the caller; onScrollNext appends to it, and getCount and getItem read it
	 * directly.
	 */
	private List<Msg> dataList;
	private List<String> selectid;
	private TextView noMsgTxt;

	private Context context;

	private ListView listView;

	private String deviceId;

	/**
	 * Message whose confirm button was last tapped while network and server were available;
	 * familyConfirm acts on it.
	 */
	private Msg currentMsg;

	public MsgListAdapter(ListView listView, Context context, List<Msg> dataList, List<String> selectid,
			TextView noMsgTxt, String type, String did) {
		this.listView = listView;
		this.context = context;
		this.dataList = dataList;
		this.selectid = selectid;
		this.noMsgTxt = noMsgTxt;
		this.type = type;
		this.deviceId = did;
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
	public void onScrollNext() {
		Log.i(TAG, "curPage = " + curPage);
		// Example: a page of 20 calls notifyHasMore and moves curPage from 0 to 1, while a page of
		// 7 calls notifyEndOfList and leaves curPage unchanged.
		lock();
		List<Msg> list = DataUtil.getMsgList(type, curPage, PAGE_SIZE, deviceId);
		if (firstShow) {
			firstShow = false;
			if (list != null && !list.isEmpty()) {
				noMsgTxt.setVisibility(View.GONE);
			} else {
				noMsgTxt.setVisibility(View.VISIBLE);
			}
		}
		// An empty first page shows the no-message text and stops paging. An empty later page
		// falls through to the else branch and ends the list because 0 < PAGE_SIZE.
		if (curPage == 0 && (list == null || list.isEmpty())) {
			noMsgTxt.setVisibility(View.VISIBLE);
			notifyEndOfList();
		} else {
			noMsgTxt.setVisibility(View.GONE);
			// A null result on a page after the first returns before notifyDataSetChanged and
			// signals neither end nor more.
			if (list == null) {
				return;
			}

			if (list.size() < PAGE_SIZE) {
				notifyEndOfList();
			} else {
				notifyHasMore();
				curPage++;
			}
			dataList.addAll(list);
			// This scrolls to just after the previous end of the list. With 40 rows loaded it goes
			// to 40 - 20 + 1 = 21. After a short page of 5 on top of 20 it goes to 25 - 5 + 1 = 21.
			listView.smoothScrollToPosition(getCount() - list.size() + 1);
		}
		notifyDataSetChanged();
	}

	@Override
	public View getInfiniteScrollListView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Recycled rows reuse their ViewHolder from the tag, so every field below must be set on
		// each bind to clear the previous row's state.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.msg_list_item, null);
			holder = new ViewHolder();
			holder.msgIcon = (ImageView) convertView.findViewById(R.id.img_msg_icon);
			holder.title = (TextView) convertView.findViewById(R.id.txt_title);
			holder.content = (TextView) convertView.findViewById(R.id.txt_content);
			holder.time = (TextView) convertView.findViewById(R.id.txt_msg_recv_time);
			holder.selectFlag = (CheckBox) convertView.findViewById(R.id.select_flag);
			holder.selectFlagContainer = convertView.findViewById(R.id.select_flag_container);
			holder.btnConfirm = (TextView) convertView.findViewById(R.id.btn_confirm);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (mulChoice) {
			holder.selectFlagContainer.setVisibility(View.VISIBLE);
			// The checked state is set in both branches because a recycled CheckBox keeps whatever
			// it showed for its previous row.
			if (selectid.contains(dataList.get(position).getId())) {
				holder.selectFlag.setChecked(true);
			} else
				holder.selectFlag.setChecked(false);
		} else
			holder.selectFlagContainer.setVisibility(View.GONE);
		final Msg msg = dataList.get(position);
		// 当为故障上报时使用description,不为故障使用标题
		if ("levelFault".equals(msg.getLevel())) {
			holder.title.setText(msg.getDescription());
		} else {
			holder.title.setText(msg.getTitle());
		}
		// Official messages fall back to the content when the description is null or empty.
		if ("levelOfficialNormal".equals(msg.getLevel())
				|| "levelOfficialUrl".equals(msg.getLevel())) {
			String desc = msg.getDescription();
			if (TextUtils.isEmpty(desc))
				desc = msg.getContent();
			holder.content.setText(desc);
			holder.btnConfirm.setVisibility(View.GONE);
			holder.time.setVisibility(View.VISIBLE);
		} else if ("family_request".equals(msg.getLevel())) {
			holder.btnConfirm.setVisibility(View.VISIBLE);
			holder.time.setVisibility(View.GONE);
			// A device id of "0" marks a family request as still pending: the button is dimmed and
			// clickable text. Any other value shows the already-confirmed text with no background.
			if ("0".equals(msg.getDeviceId())) {
				holder.btnConfirm.setText(R.string.btn_family_confirm);
				holder.btnConfirm.setBackground(context.getResources().getDrawable(R.drawable.btn_bg_dim));
			} else {
				holder.btnConfirm.setText(R.string.already_confirm);
				holder.btnConfirm.setBackground(null);
			}
			holder.content.setText(msg.getContent());

		} else {
			holder.content.setText(msg.getContent());
			holder.btnConfirm.setVisibility(View.GONE);
			holder.time.setVisibility(View.VISIBLE);
		}
		String recvTime = "";
		// Times containing "T" only have that letter replaced by a space. All other values are
		// parsed as epoch milliseconds, and Long.parseLong throws NumberFormatException for
		// non-numeric text.
		if (msg.getRecvTime() != null) {
			if (msg.getRecvTime().contains("T")) {
				recvTime = msg.getRecvTime().replace("T", " ");
			} else {
				recvTime = calTime(Long.parseLong(msg.getRecvTime()));
			}
		}
		holder.time.setText(recvTime);
		// The listener is replaced on every bind so the click captures this row's msg and position
		// rather than a recycled row's.
		holder.btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if ("family_request".equals(msg.getLevel()) && "0".equals(msg.getDeviceId())) {
					if (!NetworkUtil.isNetworkAvailable(context)) {
						Util.showToast(R.string.tip_network_unavailable);
					} else if (!MachtalkSDK.getMessageManager().isServerConnected()) {
						Util.showToast(R.string.tip_server_unconnect);
					} else {
						// The tapped position goes into MsgListActivity's static mPosition field.
						// The fixed argument "2" is passed along unchanged.
						MsgListActivity.mPosition = position;
						currentMsg = msg;
						HttpRequestAdapter.validateFamily(msg.getOfficialId(), "2");
					}
				}
			}
		});
		// An isRead value of "0" picks the "on" icon variant; any other value, including null,
		// picks "off".
		boolean unRead = "0".equals(msg.getIsRead());
		if ("typeDevice".equals(msg.getType()) && msg.getLevel() != null) {
			// 设备消息-通知，通知&告警
			String level = msg.getLevel();
			// Level "5" shares the notify icons with levelNotify, and level "6" uses the alarm
			// icons.
			if ("levelNotify".equals(level) || "5".equals(level)) {
				if (unRead) {
					holder.msgIcon.setImageResource(R.drawable.msg_notify_on);
				} else {
					holder.msgIcon.setImageResource(R.drawable.msg_notify_off);
				}
			} else if ("6".equals(level)) {
				if (unRead) {
					holder.msgIcon.setImageResource(R.drawable.msg_alarm_on);
				} else {
					holder.msgIcon.setImageResource(R.drawable.msg_alarm_off);
				}
			} else if ("levelFault".equals(level)) {
				if (unRead) {
					holder.msgIcon.setImageResource(R.drawable.msg_fault_on);
				} else {
					holder.msgIcon.setImageResource(R.drawable.msg_fault_off);
				}
			}

		} else if ("typeOfficial".equals(msg.getType()) && msg.getLevel() != null) {
			// 官方消息-推送，回复
			String level = msg.getLevel();
			if ("levelOfficialReply".equals(level)) {
				if (unRead) {
					holder.msgIcon.setImageResource(R.drawable.msg_reply_on);
				} else {
					holder.msgIcon.setImageResource(R.drawable.msg_reply_off);
				}
			} else {
				if (unRead) {
					holder.msgIcon.setImageResource(R.drawable.msg_official_on);
				} else {
					holder.msgIcon.setImageResource(R.drawable.msg_official_off);
				}
			}

		}
		return convertView;
	}

	/**
	 * Setting the device id to "2" makes the row rebind with the already-confirmed text, since
	 * only "0" counts as pending. The DEVICE column is updated too. This does nothing if no
	 * confirm tap has been recorded.
	 */
	public void familyConfirm() {
		if (currentMsg != null) {
			currentMsg.setDeviceId("2");
			DataUtil.updateMsg(currentMsg.getId(), new String[] { "DEVICE" },
					new String[] { "2" });
			notifyDataSetChanged();
		}
	}

	/**
	 * Example: on a Wednesday, a message from Tuesday of the same WEEK_OF_YEAR shows yesterday
	 * plus HH:mm. A message from the previous week's Wednesday falls to MM-dd HH:mm. If today is
	 * Sunday and the message is from Saturday of the prior week number, it shows yesterday plus
	 * HH:mm.
	 */
	private String calTime(Long time) {

		String formatStr;
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time);
		Calendar current = Calendar.getInstance();
		current.setTime(new Date());

		int msgYear = cal.get(Calendar.YEAR);
		int curYear = current.get(Calendar.YEAR);
		// A message from any other calendar year shows its full date, whatever the distance from
		// today.
		if (msgYear != curYear) {
			// 不是同一年
			formatStr = Util.formatTime(time, "yyyy-M-d HH:mm");
			return formatStr;
		}
		int msgWeek = cal.get(Calendar.WEEK_OF_YEAR);
		int curWeek = current.get(Calendar.WEEK_OF_YEAR);
		int msgDay = cal.get(Calendar.DAY_OF_WEEK);
		int curDay = current.get(Calendar.DAY_OF_WEEK);
		// Sunday is treated as the last day of the previous week
		if (msgWeek == curWeek && msgDay != Calendar.SUNDAY) {
			if (msgDay == curDay) {
				formatStr = Util.formatTime(time, "HH:mm");
			} else if (msgDay == curDay - 1) {
				formatStr = Util.getString(R.string.yesterday) + Util.formatTime(time, "HH:mm");
			} else {
				// The full weekday name is localized by the formatter. Occurrences of msg_week are
				// then swapped for msg_week1: all of them here, only the first in the
				// previous-week branch.
				formatStr = Util.formatTime(time, "EEEE HH:mm");
				if (formatStr.contains(Util.getString(R.string.msg_week)))
					formatStr = formatStr.replaceAll(Util.getString(R.string.msg_week),
							Util.getString(R.string.msg_week1));
			}
		} else if (msgWeek == curWeek && curDay == Calendar.SUNDAY) {
			formatStr = Util.formatTime(time, "HH:mm");
		} else if (msgWeek == curWeek - 1 && curDay == Calendar.SUNDAY && msgDay != Calendar.SUNDAY) {
			if (msgDay == Calendar.SATURDAY) {
				formatStr = Util.getString(R.string.yesterday) + Util.formatTime(time, "HH:mm");
			} else {
				formatStr = Util.formatTime(time, "EEEE HH:mm");
				if (formatStr.contains(Util.getString(R.string.msg_week)))
					formatStr = formatStr.replaceFirst(Util.getString(R.string.msg_week),
							Util.getString(R.string.msg_week1));
			}
		} else {
			formatStr = Util.formatTime(time, "MM-dd HH:mm");
		}
		return formatStr;
	}

	/**
	 * Lets the caller restart paging from a given page. firstShow is not reset.
	 */
	public void setCurPage(int curPage) {
		this.curPage = curPage;
	}

	public boolean isMulChoice() {
		return mulChoice;
	}

	/**
	 * This does not refresh the list; rows show or hide checkboxes only when they are next bound,
	 * for example after notifyDataSetChanged.
	 */
	public void setMulChoice(boolean mulChoice) {
		this.mulChoice = mulChoice;
	}

	/**
	 * Caches a row's child views so findViewById runs once per inflated row.
	 */
	public class ViewHolder {
		public ImageView msgIcon;
		public TextView title;
		public TextView content;
		public TextView time;
		public TextView btnConfirm;
		public CheckBox selectFlag;
		public View selectFlagContainer;
	}
}
