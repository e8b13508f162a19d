/*
 * Backs the device-selection list with one checkbox row per device from DeviceManager. The checked
 * state is kept by list position in a static SparseBooleanArray, so the hosting activity can read
 * it directly. The constructor checks rows whose device id is in the given id set. put records a
 * toggle and tells an optional listener whether the selection now differs from that starting set,
 * either by being empty or by including a device outside it.
 */
package com.garrevan.garrevan.view;

import android.app.Activity;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrevan.base.domain.Device;
import com.garrevan.baseapp.R;
import com.garrevan.garrevan.service.DeviceManager;
import com.garrevan.garrevan.util.DeviceUtil;

import java.util.ArrayList;
import java.util.HashSet;

public class SelectDeviceListAdapter extends BaseAdapter{
	private Activity mActivity;
	protected ArrayList<Device> datas;
	/**
	 * Static, so it is shared by all instances and replaced whenever a new adapter is constructed;
	 * SelectDeviceActivity reads it directly.
	 */
	public static SparseBooleanArray isSelected;
	HashSet<String> dids = null;

	public SelectDeviceListAdapter(Activity activity,HashSet<String> dids){
		mActivity = activity;
		isSelected = new SparseBooleanArray();
		isSelected.clear();
		this.dids = dids;
		datas = DeviceManager.instance().getDeviceList();
		// Every position gets an entry, so keys run from 0 to size-1 and hasSelect can walk them
		// by index; a null id set leaves all rows unchecked.
		for(int i=0;i<datas.size();i++){
			isSelected.put(i, false);
			if(dids != null && dids.contains(datas.get(i).getId())){
				isSelected.put(i, true);
			}
		}
	}

	/**
	 * Example: with starting ids {A} and devices [A, B], unchecking A leaves nothing selected and
	 * reports true, and checking B reports true because B is not in the set. With ids {A, B},
	 * unchecking B alone reports false, because A is still selected and in the set.
	 */
	public void put(int position,boolean   value)   {   
		// Calling again with the current value changes nothing and does not notify the listener.
		if(isSelected.get(position) == value){
			return;
		}
		isSelected.put(position,   value); 
		if(!hasSelect()){
			if(listener != null){
				listener.onDeviceSelectChanged(true);
			}
		}else{
			if(listener != null){
				for(int i=0;i<datas.size();i++){
					if(isSelected.get(i) == true){
						if(dids == null){
							listener.onDeviceSelectChanged(true);
							return;
						}else{
							if(!dids.contains(datas.get(i).getId())){
								listener.onDeviceSelectChanged(true);
								return;
							}
						}
					}
				}
				listener.onDeviceSelectChanged(false);
			}
		}
	}

	@Override
	public int getCount() {
		return datas.size();
	}
	@Override
	public Device getItem(int position) {
		return datas.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			convertView = View.inflate(mActivity, R.layout.select_devices_item, null);
			holder = new ViewHolder();
			holder.checkbox = (CheckBox) convertView.findViewById(R.id.checkbox);
			holder.deviceName = (TextView) convertView.findViewById(R.id.device_name);
			holder.deviceIcon = (ImageView) convertView.findViewById(R.id.device_icon);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		Device device = getItem(position);
		holder.deviceName.setText(device.getName());
		holder.deviceIcon.setImageDrawable(DeviceUtil.getModelIcon(device.getModelId(), false));
		// The checkbox is set from the map on every bind, since a recycled row still shows the
		// previous position's state.
		holder.checkbox.setChecked(isSelected.get(position));
		return convertView;
	}
    private DeviceSelectChangeListener listener;
    public void setGroupDeviceChangeListener(DeviceSelectChangeListener listener){
        this.listener = listener;
    }
    
    public boolean hasSelect(){
    	boolean flag = false;
    	// Relies on the keys being the contiguous positions that the constructor put.
    	for(int i=0; i<isSelected.size();i++){
    		if(isSelected.get(i) == true){
    			flag = true;
    			break;
    		}
    	}
    	return flag;
    }
    
    public class ViewHolder{
    	public CheckBox checkbox;
    	public TextView deviceName;
		public ImageView deviceIcon;
    }
    public interface DeviceSelectChangeListener{
    	public void onDeviceSelectChanged(boolean isChanged);
    }
}
