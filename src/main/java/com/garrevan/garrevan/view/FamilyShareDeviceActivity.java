/*
 * Lets the user pick devices to share with the family member whose id arrives as the "fuid" extra,
 * and sends the chosen device ids to the server. processLogic reads "fuid" and the optional
 * comma-separated "dids" extra of devices already shared, then either shows the empty view or
 * builds the selectable list. Row clicks toggle checkboxes and record their state by position in
 * the shared isSelected flags; a listener enables the finish button only while some flag is set.
 * onClick joins the selected ids that are not already in dids and starts the share request, and
 * handleOther closes the screen on either result.
 */
package com.garrevan.garrevan.view;

import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.garrevan.base.define.ID;
import com.garrevan.base.domain.Device;
import com.garrevan.base.util.Util;
import com.garrevan.baseapp.R;
import com.garrevan.garrevan.adapter.HttpRequestAdapter;
import com.garrevan.garrevan.service.DeviceManager;

import java.util.HashSet;

public class FamilyShareDeviceActivity extends SelectDeviceActivity {
    
    
    /**
     * Enabled only by the selection listener below, and only while at least one row is checked.
     */
    private View btnFinish;
    private View empty;
    private String fuid;
    /**
     * Comma-separated ids already shared with this family member; null when the extra is absent.
     */
    private String dids;
    
    @Override
    protected void handleOther(Message msg) {
        // Both outcomes close the progress dialog and the screen; on success a refresh of this
        // member's shared devices is requested first, and on failure msg.obj is shown as the
        // message text.
        switch (msg.what) {
            case ID.MSG_FAMILY_SHARE_DEVICE_SUCCESS:
                closeDialog();
                HttpRequestAdapter.getSharedDevicesOfFamily(fuid);
                Util.showToast(R.string.tip_share_success);
                finish();
                break;
            case ID.MSG_FAMILY_SHARE_DEVICE_FAILED:
                closeDialog();
                Util.showToast((String) msg.obj);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_family_share_device);
    }

    @Override
    protected void findViewById() {
        super.findViewById();
        btnFinish = findViewById(R.id.btn_finish);
        empty = findViewById(R.id.empty);
    }
    
    @Override
    protected void processLogic() throws Exception {
        titleView.setText(R.string.share_to_device);
        fuid = getIntent().getStringExtra("fuid");
        dids = getIntent().getStringExtra("dids");
        // Stays null when there is no "dids" extra and is passed to the adapter as null.
        HashSet<String> didSet = null;
        if (dids != null) {    
            didSet = new HashSet<String>();
            // For example "a,b,a" gives {"a","b"}, because the set drops duplicates.
            String[] didArray = dids.split(",");
            for (String did : didArray) {
                didSet.add(did);
            }
        }
        // With no devices only the empty view is shown and no adapter is created here, so the list
        // stays without an adapter.
        if (DeviceManager.instance().getDeviceList() == null || DeviceManager.instance().getDeviceList().size() == 0) {
            empty.setVisibility(View.VISIBLE);
        } else {
            adapter = new SelectDeviceListAdapter(this, didSet);
            adapter.setGroupDeviceChangeListener(new SelectDeviceListAdapter.DeviceSelectChangeListener() {
                
                @Override
                public void onDeviceSelectChanged(boolean isChanged) {
                    if (isChanged) {
                        boolean noSelected = true;
                        // Scans every flag without breaking early; any single true flag enables
                        // the button.
                        for (int i = 0; i < SelectDeviceListAdapter.isSelected.size(); i++) {
                            if (SelectDeviceListAdapter.isSelected.get(i)) {
                                noSelected = false;
                            }
                        }
                        if (noSelected) {
                            btnFinish.setEnabled(false);
                        } else {
                            btnFinish.setEnabled(true);
                        }
                    } else {
                        btnFinish.setEnabled(false);
                    }
                }
            });
            deviceList.setAdapter(adapter);
        }
        
    }

    @Override
    protected void setListener() {
        deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Relies on each row's tag being the adapter's ViewHolder.
                SelectDeviceListAdapter.ViewHolder vHollder = (SelectDeviceListAdapter.ViewHolder) view.getTag();
                vHollder.checkbox.toggle();
                // Stores the toggled state by position so onClick can later read it from
                // isSelected.
                adapter.put(position, vHollder.checkbox.isChecked());
            }
        });
        btnFinish.setOnClickListener(this);
    }
    
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btn_finish) {
            showDialog("", 30, false);
            StringBuilder didBuilder = new StringBuilder();
            for (int i = 0; i < SelectDeviceListAdapter.isSelected.size(); i++) {
                if (SelectDeviceListAdapter.isSelected.get(i)) {
                    Device d = adapter.getItem(i);
                    if (dids != null) {
                        // Wrapping both sides in commas matches whole ids only: with dids "12,3"
                        // and id "2", ",12,3," does not contain ",2,", so 2 is still added.
                        if (!("," + dids + ",").contains("," + d.getId() + ",")) {
                            didBuilder.append(d.getId()).append(",");
                        }
                    } else {
                        didBuilder.append(d.getId()).append(",");
                    }
                }
            }
            if (didBuilder.length() > 0) {
                // Drops the trailing comma, so "4,7," becomes "4,7".
                didBuilder.deleteCharAt(didBuilder.length() - 1);
                showDialog(getString(R.string.operating), 15, false);
                HttpRequestAdapter.shareDevice2Family(fuid, didBuilder.toString());
            } else {
                // Nothing new was selected, so no request is sent and the screen stays open.
                closeDialog();
            }
        }
    }
    
    
}
