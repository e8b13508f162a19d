/*
 * Shows one family member's name, avatar and the devices shared with them, newest share first.
 * processLogic reads fuid, nickName and avatar from the intent, requests the shared devices and
 * opens a progress dialog, which handleMsg closes when the result arrives. The share button opens
 * the share screen with fuid and, once the list has loaded, the comma-joined ids of the devices
 * already shared.
 */
package com.garrevan.garrevan.view;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garrevan.base.ProductCatalog;
import com.garrevan.base.define.ID;
import com.garrevan.base.domain.Device;
import com.garrevan.base.util.Util;
import com.garrevan.baseapp.R;
import com.garrevan.bean.FamilySharedDevice;
import com.garrevan.garrevan.adapter.Actions;
import com.garrevan.garrevan.adapter.HttpRequestAdapter;
import com.garrevan.garrevan.util.UIHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 家庭成员详细信息界面
 */
public class FamilyDetailActivity extends BaseActivity implements
        View.OnClickListener {
    private View btnShare;
    private TextView nickView;
    private ImageView headPhotoView;
    private ListView listView;

    private BaseAdapter adapter;

    private String fuid;
    /**
     * Comma-joined device ids from the last successful load; it is null until then, and empty when
     * nothing is shared.
     */
    private StringBuilder dids;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_family_detail);
    }

    @Override
    protected void findViewById() {
        super.findViewById();
        btnShare = findViewById(R.id.btn_share);

        nickView = findViewById(R.id.nick_name);
        headPhotoView = findViewById(R.id.head_photo);
        listView = findViewById(R.id.device_list);
    }

    @Override
    protected void setListener() {
        btnShare.setOnClickListener(this);
    }

    @Override
    protected void processLogic() throws Exception {
        titleView.setText(R.string.family_detail);

        Intent it = getIntent();
        String nickName = it.getStringExtra("nickName");
        fuid = it.getStringExtra("fuid");
        String avatar = it.getStringExtra("avatar");
        nickView.setText(nickName);
        UIHelper.setImgFromUrl(avatar, headPhotoView);

        HttpRequestAdapter.getSharedDevicesOfFamily(fuid);
        showDialog(getString(R.string.operating), 15,false);
    }

    @Override
    protected void handleMsg(Message msg) {
        switch (msg.what) {
            // When a family add succeeds while this screen is open, the family list is reloaded, a
            // toast is shown and the screen closes.
            case ID.MSG_FAMILY_ADD_SUCCESS:
                HttpRequestAdapter.listFamily();
                Util.showLongToast(this, R.string.tip_family_requested);
                finish();
                break;
            case ID.MSG_GET_SHARED_DEVICES_OF_FAMILY_SUCCESS:
                closeDialog();

                List<FamilySharedDevice> sharedDeviceList = (List<FamilySharedDevice>) msg.obj;
                List<Device> list = new ArrayList<>();
                Device d;
                dids = new StringBuilder();
                for (int i = 0; i < sharedDeviceList.size(); i++) {
                    d = new Device();
                    d.setName(sharedDeviceList.get(i).getDeviceName());
                    // The share time is kept as a decimal string in bindTime and parsed back with
                    // Long.valueOf for sorting and for formatting the row.
                    d.setBindTime(String.valueOf(sharedDeviceList.get(i).getShareTime()));
                    d.setId(sharedDeviceList.get(i).getDeviceId());
                    d.setModelId(sharedDeviceList.get(i).getModelId());

                    dids.append(sharedDeviceList.get(i).getDeviceId())
                            .append(",");
                    list.add(d);
                }
                // Removes the trailing comma: ids a and b give "a,b," and then "a,b", while an
                // empty result stays empty.
                if (dids.length() > 0) {
                    dids.deleteCharAt(dids.length() - 1);
                }
                // newest share first
                Collections.sort(list,new Comparator<Device>() {
                    @Override
                    public int compare(Device o1, Device o2) {
                        return Long.compare(Long.valueOf(o2.getBindTime()), Long.valueOf(o1.getBindTime()));
                    }
                });
                // A new adapter is built for each result rather than updating the old one.
                adapter = new MyAdapter(list);
                listView.setAdapter(adapter);
                break;
            case ID.MSG_GET_SHARED_DEVICES_OF_FAMILY_FAILED:
                closeDialog();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.btn_share) {
            Intent it = Actions.getIntent("app_me_family_share_device");
            // dids is left out of the intent when the list has not loaded or holds no devices.
            if (dids != null && dids.length() > 0) {
                it.putExtra("dids", dids.toString());
            }
            it.putExtra("fuid", fuid);
            startActivity(it);
        }
    }

    private class MyAdapter extends BaseAdapter {

        private List<Device> datas;

        public MyAdapter(List<Device> datas) {
            this.datas = datas;
        }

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
            ViewHolder holder;
            // A holder is inflated and tagged only for a new row; recycled rows reuse the tagged
            // holder.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context,
                        R.layout.family_detail_device_item, null);
                holder.name = convertView.findViewById(R.id.device_name);
                holder.icon = convertView.findViewById(R.id.catalog_img);
                holder.time = convertView.findViewById(R.id.share_time);
                holder.time.setVisibility(View.VISIBLE);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Device data = datas.get(position);
            holder.name.setText(data.getName());
            // The stored time string is parsed to a long and formatted with the
            // family_share_device_time pattern.
            holder.time.setText(Util.formatTime(
                    Long.valueOf(data.getBindTime()),
                    getString(R.string.family_share_device_time)));

            Drawable iconImg = ProductCatalog.instance().getIcon(
                    data.getModelId(), false);
            // The catalog icon is applied only when one is found for the model id.
            if (iconImg != null) {
                Util.setBackgroundCompatible(holder.icon, iconImg);
            }

            return convertView;
        }

        class ViewHolder {
            public ImageView icon;
            public TextView name;
            public TextView time;
        }
    }
}
