/*
 * Lists every device known to DeviceManager and, in share mode, opens the share screen for the
 * tapped device. The screen is built through BaseActivity hooks. findViewById must run before
 * setListener and processLogic, because both use the views it stores. processLogic reads the
 * intent, loads the device list and attaches MyAdapter. onItemClick and the adapter both index the
 * same datas list, so a tapped position maps straight to a Device.
 */
package com.garrevan.garrevan.view;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garrevan.base.ProductCatalog;
import com.garrevan.base.define.ID;
import com.garrevan.base.domain.Device;
import com.garrevan.base.util.Util;
import com.garrevan.baseapp.R;
import com.garrevan.garrevan.adapter.Actions;
import com.garrevan.garrevan.service.DeviceManager;

import java.util.List;

public class DeviceSelectActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
	public static final int TYPE_DEVICE_SHARE = 1;

	private ListView listView;
	private TextView emptyView;

	private BaseAdapter adapter;
	
	private List<Device> datas;
	private int type;

	/**
	 * Closes this screen when a scene add or edit success message arrives; all other messages are
	 * ignored.
	 */
	@Override
	protected void handleMsg(Message msg) {
		switch (msg.what) {
		case ID.MSG_ADD_SCENE_SUCCESS:
		case ID.MSG_EDIT_SECENE_SUCCESS:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_scence_device_select);
	}

	@Override
	protected void findViewById() {
		super.findViewById();
		listView = (ListView) findViewById(R.id.category_list);
		emptyView = (TextView) findViewById(R.id.empty);
	}

	@Override
	protected void setListener() {
		
		listView.setOnItemClickListener(this);
				
		
	}

	@Override
	protected void processLogic() throws Exception {
		Intent intent = getIntent();
		String title = intent.getStringExtra("title");
		// The default of 0 means only an explicit extra of 1 turns on share mode; in any other
		// mode row taps do nothing.
		type = intent.getIntExtra("type", 0);

		if(title != null){
			titleView.setText(title);			
		}else {
			titleView.setText(R.string.select_devices);
		}
		
		if(type == TYPE_DEVICE_SHARE){
			emptyView.setText(R.string.tip_no_device_2_share);
		}
		
		// The adapter and onItemClick read from this same list reference, so positions stay
		// aligned as long as it is not swapped.
		datas = DeviceManager.instance().getDeviceList();
		
		adapter = new MyAdapter();
		listView.setAdapter(adapter);
		
		// The empty view is attached only if the list is empty at load time; a list that empties
		// later will not show it.
		if (datas.size() == 0) {
			listView.setEmptyView(emptyView);
		}
		
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.back_img) {
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position is used as an index into datas, which works because getItemId returns the
		// position itself.
		Device d = datas.get(position);
		if(type == TYPE_DEVICE_SHARE){
			Intent intent = Actions.getIntent("app_share_device");
			intent.putExtra("deviceId", d.getId());
			startActivity(intent);
		}
	}
	
	
	
	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// Rows are recycled: a new row gets its views found once and stored in a tag, and a
			// reused row takes them back from the tag.
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(context, R.layout.scence_device_select_item, null);
				holder.name = (TextView)convertView.findViewById(R.id.device_name);
				holder.icon = (ImageView)convertView.findViewById(R.id.catalog_img);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Device data = datas.get(position);
			holder.name.setText(data.getName());		
			
			
			// The icon looked up with the false flag is preferred, and the one looked up with true
			// is the fallback when the first lookup returns null.
			Drawable normalIcon = ProductCatalog.instance().getIcon(data.getModelId(), false);
			if(normalIcon != null){
				Util.setBackgroundCompatible(holder.icon, normalIcon);
			}else{
				Drawable smallIcon = ProductCatalog.instance().getIcon(data.getModelId(),true);
				Util.setBackgroundCompatible(holder.icon, smallIcon);
			}

			
			return convertView;
		}
		
		class ViewHolder {
			public TextView name;
			public ImageView icon;			
		}
		
	}
}
