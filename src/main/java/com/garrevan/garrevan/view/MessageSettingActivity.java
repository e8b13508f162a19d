/*
 * Lets the user turn message sound and vibration on or off, plus a notification switch for each
 * known device. Each setting is stored at once in CacheManager as a boolean. Sound and vibration
 * use fixed keys with defaults of on and off. Each device uses its id as the key with a default of
 * on. When there are no devices the list is hidden and a placeholder text is shown.
 */
package com.garrevan.garrevan.view;

import android.os.Handler;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.garrevan.base.domain.Device;
import com.garrevan.base.manager.CacheManager;
import com.garrevan.baseapp.R;
import com.garrevan.garrevan.service.DeviceManager;

import java.util.List;

public class MessageSettingActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

	private static final String OFFICIAL_SUBCRIBE_ON = "1";
	private static final String OFFICIAL_SUBCRIBE_OFF = "0";
	
	private ListView listView;
	private BaseAdapter adapter;
 
	private SwitchCompat soundSwitch;
	private SwitchCompat vibrateSwitch;
	private boolean isSoundOn;
	private boolean isVibrateOn;
		
	private List<Device> deviceList;
	private View noDeviceTxtView;
	
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_message_setting);
	}

	@Override
	protected void findViewById() {
		super.findViewById();
		listView = (ListView) findViewById(R.id.category_list);
		noDeviceTxtView = findViewById(R.id.txt_no_device);
		soundSwitch = (SwitchCompat) findViewById(R.id.sound_switch);
		vibrateSwitch = (SwitchCompat) findViewById(R.id.vibrate_switch);
	}

	@Override
	protected void setListener() {
		soundSwitch.setOnCheckedChangeListener(this);
		vibrateSwitch.setOnCheckedChangeListener(this);
	}

	@Override
	protected void processLogic() throws Exception {
		titleView.setText(R.string.me_msg_set);
		initData();
	}

	/**
	 * Each change is written immediately; there is no save step.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		int id = buttonView.getId();
		if (id == R.id.sound_switch) {
			if(isChecked) {
				CacheManager.addCache(new String[]{"isSoundOn"}, new Boolean[]{true});
			} else {
				CacheManager.addCache(new String[]{"isSoundOn"}, new Boolean[]{false});
			}
		} else if (id == R.id.vibrate_switch) {
			if(isChecked) {
				CacheManager.addCache(new String[]{"isVibrateOn"}, new Boolean[]{true});
			} else {
				CacheManager.addCache(new String[]{"isVibrateOn"}, new Boolean[]{false});
			}
		}
	}
	
	/**
	 * The stored values are read with the same defaults as in onCheckedChanged, so an unset key
	 * shows sound on and vibration off. The device list is read once here, and the adapter indexes
	 * straight into it.
	 */
	private void initData() {
		isSoundOn = CacheManager.getBoolean("isSoundOn", true);
		isVibrateOn = CacheManager.getBoolean("isVibrateOn", false);
		
		if(isSoundOn) {
			soundSwitch.setChecked(true);
		} else {
			soundSwitch.setChecked(false);
		}
		
		if(isVibrateOn) {
			vibrateSwitch.setChecked(true);
		} else {
			vibrateSwitch.setChecked(false);
		}
		
		deviceList = DeviceManager.instance().getDeviceList();
		if (deviceList != null && !deviceList.isEmpty()) {
			noDeviceTxtView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			adapter = new MyAdapter();
			listView.setAdapter(adapter);
		} else {
			listView.setVisibility(View.GONE);
			noDeviceTxtView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Each row's switch shows the stored flag for that device's id, which is true when unset.
	 */
	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return deviceList.size();
		}

		@Override
		public Object getItem(int position) {
			return deviceList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call; convertView is not reused.
			ViewHolder holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.category_msg_list_item, null);
			holder.name = (TextView) convertView.findViewById(R.id.category_name);
			holder.switchImg = (SwitchCompat) convertView.findViewById(R.id.switch_img);
			convertView.setTag(holder);
			
			holder.name.setText(deviceList.get(position).getName());

			if(CacheManager.getBoolean(deviceList.get(position).getId(), true)) {
				holder.switchImg.setChecked(true);
			} else {
				holder.switchImg.setChecked(false);
			}

			final ViewHolder finalHolder = holder;
			holder.switchImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The stored flag is flipped, then the switch is set to the new value so it
					// matches storage. Example: an unset id reads true, is stored as false, and
					// the switch turns off.
					if(CacheManager.getBoolean(deviceList.get(position).getId(), true)) {
						CacheManager.addCache(new String[]{deviceList.get(position).getId()}, new Boolean[]{false});
						finalHolder.switchImg.setChecked(false);
					} else {
						CacheManager.addCache(new String[]{deviceList.get(position).getId()}, new Boolean[]{true});
						finalHolder.switchImg.setChecked(true);
					}

					// Redraws the list 300 ms later so every row rereads its flag from
					// CacheManager.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							adapter.notifyDataSetChanged();
						}
					}, 300);
				}
			});

			return convertView;
		}

		class ViewHolder {
			public TextView name;
			public SwitchCompat switchImg;
		}
	}
}
