/*
 * Backs a list of device groups with one extra leading "all devices" row, so adapter position p
 * maps to group p-1 and position 0 has no group. curGroupId picks the highlighted row, with 0
 * meaning the "all devices" row. Each group row has a menu icon that opens a list dialog with
 * three actions: rename the group after network, server and blank-name checks; open device
 * selection for the group and switch the home fragment to it; or delete the group after a
 * confirmation. setHomeFragment has to be called before the second action is used, because that
 * action calls the fragment directly.
 */
package com.garrevan.garrevan.view;

import android.app.Activity;
import android.content.Intent;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrevan.base.core.CloudDialog;
import com.garrevan.base.domain.Group;
import com.garrevan.base.util.DialogUtil;
import com.garrevan.base.util.NetworkUtil;
import com.garrevan.base.util.Util;
import com.garrevan.baseapp.R;
import com.garrevan.garrevan.adapter.Actions;
import com.garrevan.garrevan.adapter.HttpRequestAdapter;
import com.ixritec.machtalk.MachtalkSDK;

import java.util.List;

public class GroupListAdapter extends BaseAdapter {
	
	/**
	 * Groups shown after the fixed first row, so row n (n ≥ 1) shows dataList.get(n-1);
	 * setDataList replaces it as a whole.
	 */
	private List<Group> dataList;
	private Activity mActivity;
	/**
	 * Group id drawn in blue; 0 selects the "all devices" row, and menu action 1 also changes it.
	 */
	private int curGroupId;
	/**
	 * Target of the "select devices" menu action, which switches the home screen to the chosen
	 * group.
	 */
	private BaseHomeFragment homeFragment;
	
	
	public GroupListAdapter(Activity mActivity,List<Group> dataList) {
		this.mActivity = mActivity;
		this.dataList = dataList;
	}
	
	public void setCurGroupId(int curGroupId){
		this.curGroupId = curGroupId;
	}
	
	public int getCurGroupId() {
		return curGroupId;
	}

	@Override
	public int getCount() {
		// extra first row for "all devices"
		return dataList.size() + 1;
	}

	/**
	 * With 3 groups getCount is 4: position 0 returns null for the "all devices" row and position
	 * 3 returns dataList.get(2).
	 */
	@Override
	public Group getItem(int position) {
		return position == 0 ? null : dataList.get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the adapter position, not a group id.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		
		// Inflates and looks up child views only for a new row, caching them in the tag so
		// recycled rows skip findViewById.
		if (convertView == null) {
			convertView = View.inflate(mActivity, R.layout.group_list_item, null);
			
			holder = new ViewHolder();
			holder.groupName = (TextView) convertView.findViewById(R.id.group_name);
			holder.groupIcon = (ImageView) convertView.findViewById(R.id.group_icon);
			holder.groupMenuIcon = (ImageView) convertView.findViewById(R.id.group_menu_icon);
			
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final Group group = getItem(position);
		
		// Row 0 has no group (group is null), so it uses a fixed label and hides the menu;
		// INVISIBLE keeps its space so labels stay aligned with group rows.
		if (position == 0) {
			holder.groupName.setText(mActivity.getString(R.string.all_devices));
			
			if (curGroupId == 0) {
				holder.groupIcon.setImageResource(R.drawable.all_device_blue);
				holder.groupName.setTextColor(mActivity.getResources().getColor(R.color.theme_color_blue));
			} else {
				holder.groupIcon.setImageResource(R.drawable.all_device_grey);
				holder.groupName.setTextColor(mActivity.getResources().getColor(R.color.c3));
			}
			
			holder.groupMenuIcon.setVisibility(View.INVISIBLE);
		} else {
			// A recycled view may come from row 0 with the icon hidden, so it is shown again here.
			holder.groupMenuIcon.setVisibility(View.VISIBLE);
			holder.groupName.setText(getItem(position).getName());
			if (group.getGroupId() == curGroupId) {
				holder.groupIcon.setImageResource(R.drawable.device_group_blue);
				holder.groupName.setTextColor(mActivity.getResources().getColor(R.color.theme_color_blue));
			} else {
				holder.groupIcon.setImageResource(R.drawable.device_group_grey);
				holder.groupName.setTextColor(mActivity.getResources().getColor(R.color.c3));
			}
			
			// Final copy so the click listener can read the row's current label for the dialog
			// title.
			final ViewHolder itemHolder = holder;
			holder.groupMenuIcon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					if (position != 0) {
						final CloudDialog listDialog =  DialogUtil.createDialog(mActivity,
								3);
						listDialog.setTitle(itemHolder.groupName.getText().toString());
						listDialog.setListviewAdapter(mActivity.getResources().getStringArray(R.array.group_menu));
						listDialog.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								// Here position is the entry picked in the menu dialog (index into
								// R.array.group_menu), which shadows the adapter row position.
								switch (position) {
								case 0:
									final CloudDialog.NormalDialog dialog = (CloudDialog.NormalDialog) DialogUtil.createDialog(mActivity, 6);

									dialog.setTitle(mActivity.getString(R.string.edit_group_name));
									dialog.getEdit().setText(group.getName());
									dialog.getEdit().setSingleLine(true);
									// New name is limited to one line of at most 8 characters.
									dialog.getEdit().setFilters(new InputFilter[] { new InputFilter.LengthFilter(8) });
									Util.setCursorPosition(dialog.getEdit());
									Util.checkEditText(dialog.getEdit(), 0);

									// Keeps the dialog open on OK, so a failed check below leaves
									// the user free to correct the name; it is dismissed only
									// after the request is sent.
									dialog.setClickPositiveButtonDismiss(false);
									dialog.setPositiveButton("", new CloudDialog.DialogCallback() {

										@Override
										public void perform() {
											// Network, server connection and blank name are
											// checked in that order; each failure shows a toast
											// and returns with the dialog still open.
											if (!NetworkUtil.isNetworkAvailable(mActivity)) {
												Util.showToast(R.string.tip_network_unavailable);
												return;
											}
											
											if (!MachtalkSDK.getMessageManager().isServerConnected()) {
												Util.showToast(R.string.tip_server_unconnect);
												return;
											}
											
											String newName = dialog.getEdit().getText().toString();
											// A name of only spaces trims to "" and is rejected
											// like an empty one.
											if (TextUtils.isEmpty(newName) || "".equals(newName.trim())) {
												Util.showToast(R.string.name_no_empty);
												return;
											}
											MainActivity.isEditingGroupName = true;
											// Uses the SDK's own Group type, not the domain Group,
											// carrying the same id with the new name.
											com.ixritec.machtalk.bean.export.Group ng = new com.ixritec.machtalk.bean.export.Group();
											ng.setId(group.getGroupId());
											ng.setName(newName);

											HttpRequestAdapter.modGroup(ng);
											dialog.dismiss();
										}
									});
									dialog.show();
									break;
								case 1:
									// Opens device selection in edit mode (isAddGroup false) for
									// this group, then also makes it the current group on the home
									// screen.
									Intent selectDeviceIntent = Actions.getIntent("app_select_device");
									int gid = group.getGroupId();
									selectDeviceIntent.putExtra("isAddGroup", false);
									selectDeviceIntent.putExtra("groupId", gid);
									mActivity.startActivity(selectDeviceIntent);
									homeFragment.setGroup(group,true);
									homeFragment.setTitle(group.getName());
									// Updating curGroupId before notifyDataSetChanged makes
									// getView redraw this row blue and the others grey.
									curGroupId =  gid;
									notifyDataSetChanged();
									if(mActivity instanceof MainActivity){
										((MainActivity) mActivity).closeDrawer();
									}
									break;
								case 2:
									final CloudDialog delDialog = DialogUtil.createDialog(mActivity,
											1);
									delDialog.setTitle(mActivity.getString(R.string.delete_group));
									delDialog.setContent(mActivity.getString(R.string.confirm_delete,group.getName()));
									// Delete checks only network availability before sending the
									// request.
									delDialog.setPositiveButton("", new CloudDialog.DialogCallback() {

										@Override
										public void perform() {
											if (!NetworkUtil.isNetworkAvailable(mActivity)) {
												Util.showToast(R.string.tip_network_unavailable);
												return;
											}
											
											HttpRequestAdapter.delGroup(group.getGroupId());
										}
									});
									delDialog.show();
									break;

								default:
									break;
								}
								
								// Runs after every choice, including unknown ones; dialogs opened
								// above are shown on their own and stay up.
								listDialog.dismiss();
							}
						});
						
						listDialog.show();
					}
				}
			});
		}
		
		return convertView;
	}
	
	/**
	 * Replaces the groups and redraws; the leading "all devices" row is always kept.
	 */
	public void setDataList(List<Group> dataList) {
		this.dataList = dataList;
		notifyDataSetChanged();
	}

	/**
	 * Caches a row's three child views in its tag.
	 */
	class ViewHolder {
		public ImageView groupIcon;
		public TextView groupName;
		public ImageView groupMenuIcon;// 组菜单按钮
	}

	public void setHomeFragment(BaseHomeFragment homeFragment) {
		this.homeFragment = homeFragment;
	}
}
