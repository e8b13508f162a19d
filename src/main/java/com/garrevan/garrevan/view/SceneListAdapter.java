/*
 * Binds a JSONArray of smart scenes to list rows; each row shows the scene name, the "info" text
 * of every condition and action joined by newlines, and an on/off switch. Only the first condition
 * and the first action are matched against DeviceManager's device list, and that match sets the
 * device name, colours and icon. For a device missing from that list, DataUtil is asked by did and
 * the current user's openId, to show either a deleted-device label or an unknown-device label. The
 * switch sends modSmartScene only when both first devices exist; the adapter never changes its own
 * data, so new state appears only after setData.
 */
package com.garrevan.garrevan.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrevan.base.ProductCatalog;
import com.garrevan.base.domain.Device;
import com.garrevan.base.util.DataUtil;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.Util;
import com.garrevan.baseapp.R;
import com.garrevan.garrevan.service.DeviceManager;
import com.garrevan.garrevan.util.UserManager;
import com.ixritec.machtalk.MachtalkSDK;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SceneListAdapter extends BaseAdapter {
    private static final String TAG = SceneListAdapter.class.getSimpleName();
    private Activity mActivity;
    /**
     * Each element must be a JSONObject with name, did, fromData and toData, and optionally
     * enable; getCount reads this array directly.
     */
    private JSONArray data;

    public SceneListAdapter(Activity activity, JSONArray data){
        this.mActivity = activity;
        this.data = data;
    }

    /**
     * Replaces the whole array and notifies the list so it asks for every row again.
     */
    public void setData(JSONArray array) {
		this.data = array;
		this.notifyDataSetChanged();
	}



    public JSONArray getData() {
		return data;
	}

	@Override
    public int getCount() {
        return data.length();
    }

    @Override
    public Object getItem(int position) {
        Object item = null;
        try {
            item = data.get(position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return item;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(mActivity, R.layout.smart_scene_list_item,
                    null);
            holder = new ViewHolder();
            holder.condition = (TextView) convertView
                    .findViewById(R.id.txt_condition);
            holder.action = (TextView) convertView.findViewById(R.id.txt_action);
            holder.sceneName = (TextView) convertView
                    .findViewById(R.id.scene_name);
            holder.conDevName = (TextView) convertView.findViewById(R.id.txt_condition_dev);
            holder.actionDevName = (TextView) convertView.findViewById(R.id.txt_action_dev);
            holder.conditionLabel = (TextView) convertView.findViewById(R.id.label_condition);
            holder.conditionImg = (ImageView) convertView.findViewById(R.id.label_condition_img);
            // Keeps the layout's own icon so that a reused row can be put back to it when its
            // device is missing.
            holder.conditionDefaultImg = holder.conditionImg.getDrawable();
            holder.actionLabel = (TextView) convertView.findViewById(R.id.label_action);
            holder.actionImg = (ImageView) convertView.findViewById(R.id.label_action_img);
            holder.actionDefaultImg = holder.actionImg.getDrawable();
            holder.sceneSwitch = (ImageView) convertView.findViewById(R.id.scene_switch);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        try {
            // A missing name, did, fromData or toData throws JSONException, and the rest of this
            // row's binding is skipped.
            JSONObject dataItem = data.getJSONObject(position);
            holder.sceneName.setText(dataItem.getString("name"));
            // optInt yields 0 when enable is absent, so the switch shows off.
            final int switchVal = dataItem.optInt("enable");
            final String rid = dataItem.getString("did");
            JSONArray fromData = dataItem.getJSONArray("fromData");
            JSONArray toData = dataItem.getJSONArray("toData");

            int unknownDeviceColor = mActivity.getResources().getColor(R.color.cc);   //未知设备颜色
            int deviceColor = mActivity.getResources().getColor(R.color.c9);        //正常设备颜色
            int deviceNameColor = mActivity.getResources().getColor(R.color.theme_color_blue);  //正常设备名称颜色

            Device conDevice = null;
            StringBuffer from = new StringBuffer();
            // Only the first condition decides the device name, colours and icon, but every
            // condition adds its info line.
            for (int i = 0; i < fromData.length(); i++) {
                JSONObject fromItem = fromData.getJSONObject(i);
                if(i == 0) {
                    String did = fromItem.getString("did");
                    conDevice = DeviceManager.instance().getDevice(did);
                    if(conDevice != null){
                        holder.conDevName.setTextColor(deviceNameColor);
                        holder.conditionLabel.setTextColor(deviceColor);
                        holder.condition.setTextColor(deviceColor);
                        holder.conDevName.setText(conDevice.getName());
                        setCompoundDrawable(holder.conditionImg, conDevice);
                    }else {
                        holder.conDevName.setTextColor(unknownDeviceColor);
                        holder.conditionLabel.setTextColor(unknownDeviceColor);
                        holder.condition.setTextColor(unknownDeviceColor);
                        holder.conditionImg.setImageDrawable(holder.conditionDefaultImg);
                        // Not in the local device list: if DataUtil finds the did,
                        // label_del_device is formatted with that name; otherwise the unknown
                        // label is shown.
                        Device d = DataUtil.getDeviceByDid(did, UserManager.user.getOpenId());
                        if(d == null) {
                            holder.conDevName.setText(mActivity.getResources().getString(R.string.label_unknown_device));
                        }else {
                            holder.conDevName.setText(
                                    mActivity.getResources().getString(R.string.label_del_device, d.getName()));
                        }
                        Log.e(TAG, "该设备不存在，did:"+ did + "  智能场景列表条件将使用默认图标");
                    }
                }
                from.append(fromItem.optString("info")).append("\n");
            }

            // Drops the trailing newline, e.g. "A" and "B" give "A\nB\n" and then "A\nB"; with no
            // conditions no text is set.
            if (from.length() > 0) {
                from.delete(from.length() - 1, from.length());
                holder.condition.setText(from.toString());
            }

            StringBuffer to = new StringBuffer();
            Device actionDevice = null;
            // Follows the same rules as the condition loop, applied to the action views.
            for (int i = 0; i < toData.length(); i++) {
                JSONObject toItem = toData.getJSONObject(i);
                if(i == 0){
                    String did = toItem.getString("did");
                    actionDevice = DeviceManager.instance().getDevice(did);
                    if(actionDevice != null){
                        holder.actionDevName.setTextColor(deviceNameColor);
                        holder.actionLabel.setTextColor(deviceColor);
                        holder.action.setTextColor(deviceColor);
                        holder.actionDevName.setText(actionDevice.getName());
                        setCompoundDrawable(holder.actionImg, actionDevice);
                    }else {
                        holder.actionDevName.setTextColor(unknownDeviceColor);
                        holder.actionLabel.setTextColor(unknownDeviceColor);
                        holder.action.setTextColor(unknownDeviceColor);
                        holder.actionImg.setImageDrawable(holder.actionDefaultImg);
                        Device d = DataUtil.getDeviceByDid(did, UserManager.user.getOpenId());
                        if(d == null) {
                            holder.actionDevName.setText(mActivity.getResources().getString(R.string.label_unknown_device));
                        }else {
                            holder.actionDevName.setText(
                                    mActivity.getResources().getString(R.string.label_del_device, d.getName()));
                        }
                    }
                }
                to.append(toItem.optString("info")).append("\n");
            }

            if (to.length() > 0) {
                to.delete(to.length() - 1, to.length());
                holder.action.setText(to.toString());
            }

            // Both first devices must be in the local list; an empty fromData or toData leaves its
            // device null, so the scene cannot be switched.
            final boolean canSwitch = (conDevice != null && actionDevice != null);
            // Shows on only when enable is 1 and the scene can be switched; otherwise it shows
            // off.
            if (switchVal == 1 && canSwitch) { // 打开
                holder.sceneSwitch
                        .setImageResource(R.drawable.switch_on);
            } else { // 关闭
                holder.sceneSwitch
                        .setImageResource(R.drawable.switch_off);
            }

            if(canSwitch) {
                holder.sceneName.setTextColor(mActivity.getResources().getColor(R.color.c3));
            }else{
                holder.sceneName.setTextColor(unknownDeviceColor);
            }

            // A new listener is attached on each bind and captures this row's switchVal, rid and
            // position. It sends 0 when the value is 1 and 1 for any other value.
            holder.sceneSwitch.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if(canSwitch){
                        if (switchVal == 1) {
                            MachtalkSDK.getRequestManager()
                                    .modSmartScene(rid, position, 0);
                        } else {
                            MachtalkSDK.getRequestManager()
                                    .modSmartScene(rid, position, 1);
                        }
                    }else{
                        Util.showToast(R.string.tip_smart_scene_cannot_open);
                    }
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Holds one row's child views and the original icons that rows fall back to.
     */
    class ViewHolder {
        public TextView sceneName; // 情景模式名称
        public TextView condition; // 触发条件
        public TextView action;
        public TextView conDevName;
        public TextView conditionLabel;
        public ImageView conditionImg;
        public Drawable conditionDefaultImg;
        public TextView actionDevName;
        public TextView actionLabel;
        public ImageView actionImg;
        public Drawable actionDefaultImg;
        public ImageView sceneSwitch; // 开关
    }


    /**
     * Clears the image first, so an unknown model leaves it empty. Otherwise the model's icon is
     * recoloured by Util.changeImgColor, which gets 0xff666666 and the relation_icon colour, and
     * is bounded to 24dp by 24dp.
     */
    private void setCompoundDrawable(ImageView target,Device d) {
        Bitmap bitmap= ProductCatalog.instance().getIconBitmap(d.getModelId(), true);
        target.setImageDrawable(null);
        if (bitmap != null){
            Bitmap tmp = Util.changeImgColor(bitmap, 0xff666666, mActivity.getResources().getColor(R.color.relation_icon));
            Drawable iconDrawable = new BitmapDrawable(mActivity.getResources(), tmp);
            iconDrawable.setBounds(0, 0, Util.dp2px(mActivity,24), Util.dp2px(mActivity,24));
            target.setImageDrawable(iconDrawable);
        }
    }
}
