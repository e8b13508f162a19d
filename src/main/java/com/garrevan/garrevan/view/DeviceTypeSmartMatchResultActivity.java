/*
 * Shows the result of the smart match: the success layout only when the "matchResult" extra is
 * exactly "success", otherwise the failure layout. On success, back and confirm just close the
 * screen. On failure, back reopens the device type match screen, and reMatch restarts the smart
 * match once network, server connection and device online checks pass. commitDeviceType opens a
 * commit screen whose RESULT_OK closes this screen too. An unbind or reset notice for this device
 * closes the screen.
 */
package com.garrevan.garrevan.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.view.View;

import com.garrevan.base.define.ID;
import com.garrevan.base.domain.Device;
import com.garrevan.base.domain.Msg;
import com.garrevan.base.util.DataUtil;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.NetworkUtil;
import com.garrevan.base.util.Util;
import com.garrevan.baseapp.R;
import com.garrevan.garrevan.adapter.Actions;
import com.garrevan.garrevan.service.DeviceManager;
import com.ixritec.machtalk.MachtalkSDK;

public class DeviceTypeSmartMatchResultActivity extends BaseActivity {

    private String mDeviceId;

    private String mLaunchFrom;

    private View mSuccessLayout;

    private View mFailLayout;

    /**
     * False unless the extra was "success"; it decides where the back key leads.
     */
    private boolean mMatchSuccess;

    @Override
    protected void handleMsg(Message msg) {
        switch (msg.what) {
        case ID.MSG_NOTIFY:
            onNotify(msg);
            break;

        default:
            break;
        }
    }

    /**
     * Closes the screen when the notice with this id is an unbind or reset of this device.
     */
    protected void onNotify(Message msg) {
        // 设备被解绑或重置时关闭界面
        if (msg.obj instanceof String) {
            String msgId = (String) msg.obj;
            Msg officialMsg = DataUtil.getMsgWithId(msgId);
            if (officialMsg != null && mDeviceId.equals(officialMsg.getDeviceId())) {
                if ("unbind".equals(officialMsg.getOfficialId()) || "reset".equals(officialMsg.getOfficialId())) {
                    Log.i(TAG, "device has been deleted by host, request device list again");
                    finish();
                }
            }
        }
    }

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_device_type_match_smart_result);
    }

    @Override
    protected void findViewById() {
        super.findViewById();

        mSuccessLayout = findViewById(R.id.success_layout);
        mFailLayout = findViewById(R.id.fail_layout);
    }

    @Override
    protected void processLogic() throws Exception {
        titleView.setText(R.string.match_aircondition_type);

        Intent it = getIntent();
        mDeviceId = it.getStringExtra("deviceId");
        mLaunchFrom = it.getStringExtra("launchFrom");

        // A missing extra or any other text, such as "fail", shows the failure layout.
        String result = it.getStringExtra("matchResult");
        if ("success".equals(result)) {
            mFailLayout.setVisibility(View.GONE);
            mSuccessLayout.setVisibility(View.VISIBLE);

            mMatchSuccess = true;
        } else {
            mSuccessLayout.setVisibility(View.GONE);
            mFailLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void back(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // 匹配成功时关闭界面，匹配失败时返回设备类型匹配界面
        if (mMatchSuccess) {
            finish();
        } else {
            Intent intent = Actions.getIntent("app_device_type_match");
            intent.putExtra("deviceId", mDeviceId);
            intent.putExtra("launchFrom", mLaunchFrom);
            startActivity(intent);
            finish();
        }
    }

    public void confirm(View v) {
        finish();
    }

    /**
     * Checks run in order, network, then server connection, then device online, and show one toast
     * for the first that fails. An unknown device does nothing. deviceId and launchFrom are passed
     * on so the restarted flow keeps its launch source.
     */
    public void reMatch(View v) {
        Device device = DeviceManager.instance().getDevice(mDeviceId);
        if (device != null) {
            if (!NetworkUtil.isNetworkAvailable(this)) {
                Util.showToast(R.string.tip_network_unavailable);
            } else if (!MachtalkSDK.getMessageManager().isServerConnected()) {
                Util.showToast(R.string.tip_server_unconnect);
            } else if (!device.isLanOnline() && !device.isOnline()) {
                Util.showToast(R.string.tip_device_offline);
            } else {
                Intent intent = Actions.getIntent("app_device_type_smart_match");
                intent.putExtra("deviceId", mDeviceId);
                intent.putExtra("launchFrom", mLaunchFrom);
                startActivity(intent);
                finish();
            }
        }
    }

    /**
     * Request code 0 is not checked in onActivityResult; any RESULT_OK return closes this screen.
     */
    public void commitDeviceType(View v) {
        startActivityForResult(Actions.getIntent("app_commit_device_type"), 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RESULT_OK from the commit screen closes this screen as well; other results go to the
        // base class.
        if (resultCode == Activity.RESULT_OK) {
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

}
