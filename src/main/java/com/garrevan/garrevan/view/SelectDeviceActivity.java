/*
 * Lets the user choose which devices belong to a group and sends that membership to the server.
 * processLogic reads the "isAddGroup" and "groupId" extras, sets the title, and builds a
 * SelectDeviceListAdapter with the group's current devices already checked. Row taps toggle a
 * checkbox and record the new state in the adapter. Tapping the finish text collects the ids of
 * the checked rows and calls HttpRequestAdapter.modGroup. When the success or failure message
 * arrives, handleMsg closes the progress dialog and the screen.
 */
package com.garrevan.garrevan.view;

import android.content.Intent;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrevan.base.define.ID;
import com.garrevan.base.domain.Group;
import com.garrevan.base.manager.GroupManager;
import com.garrevan.base.util.NetworkUtil;
import com.garrevan.base.util.Util;
import com.garrevan.baseapp.R;
import com.garrevan.garrevan.adapter.HttpRequestAdapter;
import com.garrevan.garrevan.service.DeviceManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class SelectDeviceActivity extends BaseActivity implements View.OnClickListener{
	protected ListView deviceList;
	protected TextView finishText;
	protected ImageButton dividerImg;
	protected SelectDeviceListAdapter adapter;
	protected boolean isAdd;
	protected int groupId;

	@Override
	public void handleMsg(Message msg) {
		switch(msg.what){
			case ID.MOD_DEVICE_GROUP_SUCCESS:
				onModGroup(msg, true);
				break;
			case ID.MOD_DEVICE_GROUP_FAIL:
				onModGroup(msg, false);
				break;
				default:
					handleOther(msg);
					break;
		}
	}

	/**
	 * Both outcomes close the progress dialog opened in onClick and finish the activity, so the
	 * user leaves this screen whether or not the change was saved.
	 */
	protected void onModGroup(Message msg, boolean isSuccess){
		if(isSuccess){
			closeDialog();
			finish();
		}else{
			closeDialog();
			finish();
		}
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.select_devices_layout);
	}

	@Override
	protected void findViewById() {
		super.findViewById();
		deviceList = (ListView)findViewById(R.id.device_list);
		finishText = (TextView)findViewById(R.id.btn_fun_text);
		dividerImg = (ImageButton)findViewById(R.id.btn_fun2);
	}

	@Override
	protected void setListener() {
		finishText.setOnClickListener(this);
		deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row view's tag is the holder set in the adapter's getView, so the checkbox
				// is reached without a view lookup; the new state is then stored in the adapter so
				// it survives row recycling.
				SelectDeviceListAdapter.ViewHolder vHollder = (SelectDeviceListAdapter.ViewHolder) view.getTag();
				vHollder.checkbox.toggle();
				adapter.put(position, vHollder.checkbox.isChecked());
			}
		});
	}

	@Override
	protected void processLogic() throws Exception {
		Intent intent = getIntent();
		if(intent!=null){
			isAdd = intent.getBooleanExtra("isAddGroup", false);
			if(isAdd){
				titleView.setText(getString(R.string.select_devices));
			}else{
				titleView.setText(getString(R.string.edit_group));
			}
			// Without the extra the id defaults to 0; if no group is found for the id, the adapter
			// gets null ids and every row starts unchecked.
			groupId = intent.getIntExtra("groupId", 0);
		}
		Group curGroup = GroupManager.instance().getGroupById(groupId);
		HashSet<String> dids = null;
		if(curGroup != null){
			dids = curGroup.getDids();
		}
		adapter = new SelectDeviceListAdapter(this, dids);
		deviceList.setAdapter(adapter);

		finishText.setText(R.string.finish);
		finishText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.title_btn_text_size));
		finishText.setVisibility(View.VISIBLE);
		dividerImg.setVisibility(View.VISIBLE);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) dividerImg.getLayoutParams();
		layoutParams.addRule(RelativeLayout.LEFT_OF,R.id.btn_fun_text);
		dividerImg.setImageResource(R.drawable.divider_vertical);
		dividerImg.setPadding(0, 0, 0, 0);
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btn_fun_text){
			if(!NetworkUtil.isNetworkAvailable(this)){
				Util.showToast(R.string.tip_network_unavailable);
				return;
			}
				List<String> jsonArray = new ArrayList<String>();
				// Position i in the static selection map matches index i in DeviceManager's device
				// list, because the adapter filled the map from that same list; the list's order
				// must not change between building the adapter and this tap.
				for(int i=0;i<SelectDeviceListAdapter.isSelected.size();i++){
					if(SelectDeviceListAdapter.isSelected.get(i)==true){
						jsonArray.add(DeviceManager.instance().getDeviceList().get(i).getId());
					}
				}
				// The dialog opened here is closed by onModGroup when the server's reply arrives.
				showDialog(getString(R.string.operating), 15, false);
				// The request carries only the group id and every checked device id, so the list
				// holds the full new membership, not just the rows that changed.
				com.ixritec.machtalk.bean.export.Group ng = new com.ixritec.machtalk.bean.export.Group();
				ng.setId(groupId);
				ng.setDids(jsonArray);
				HttpRequestAdapter.modGroup(ng);
		}
	}
}
