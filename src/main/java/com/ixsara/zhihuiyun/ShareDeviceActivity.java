/*
 * Shows a QR code for sharing one device. processLogic reads the "deviceId" extra, looks up the
 * device, sends the share-code request and shows the loading state. The answer comes back through
 * handleMsg as a success message carrying JSON or a failure message carrying text. The flags
 * isLoading, getShareCodeSuccess and needToast are shared state: each path sets them first and
 * then calls resetUI, which reads them to choose between the loading animation, the tap-to-retry
 * failure layout and the QR image. A notification that the device was unbound or reset closes the
 * screen.
 */
package com.ixsara.zhihuiyun;

import android.graphics.Bitmap;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.garrevan.base.define.ID;
import com.garrevan.base.domain.Device;
import com.garrevan.base.domain.Msg;
import com.garrevan.base.util.DataUtil;
import com.garrevan.base.util.Global;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.NetworkUtil;
import com.garrevan.base.util.Util;
import com.garrevan.scanlib.util.CodeUtil;
import com.garrevan.garrevan.adapter.HttpRequestAdapter;
import com.garrevan.garrevan.service.DeviceManager;
import com.garrevan.garrevan.util.AnimatorUtil;
import com.garrevan.garrevan.util.DeviceUtil;
import com.garrevan.garrevan.view.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareDeviceActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = ShareDeviceActivity.class.getSimpleName();

    private TextView name, codeTime, loadFailedTitle;
    private ImageView codeImg;
    private ImageView codeSharedeviceImg;
    private View loadingLayout, loadFailLayout, exceptionLayout, btnCodeShare, btnBack;
    private boolean isLoading = false;
    private boolean getShareCodeSuccess = false;
    protected Device device;
    private boolean needToast = false;

    @Override
    protected void handleMsg(Message msg) {
        switch (msg.what) {
            // Both flags are cleared before resetUI, so the failure layout with retry is shown. A
            // toast appears only after a retry tap, because processLogic clears needToast for the
            // first request.
            case ID.DEVICE_SHARE_CODE_FAIL:
                getShareCodeSuccess = false;
                isLoading = false;
                if (needToast) {
                    Util.showToast((String) msg.obj);
                }
                resetUI();
                break;
            case ID.DEVICE_SHARE_CODE_SUCCESS:
                isLoading = false;
                // If "sk" is missing or encoding throws, getShareCodeSuccess keeps its earlier
                // value. On a first load or a retry that value is false, so resetUI still shows
                // the failure layout, although codeTime is updated below.
                JSONObject obj = (JSONObject) msg.obj;
                try {
                    String code = obj.getString("sk");
                    // 250 dp is converted to pixels, so the square QR bitmap has the same physical
                    // size on every screen density.
                    int size = Util.dp2px(ShareDeviceActivity.this, 250);
                    Bitmap bitmap = CodeUtil.create2DCode(code, size, size);
                    codeImg.setImageBitmap(bitmap);
                    getShareCodeSuccess = true;
                } catch (WriterException e) {
                    Log.e(TAG, "generate 2dcode fail");
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The timestamp records when the code was generated, not when the screen opened.
                codeTime.setText(Util.formatTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm"));
                resetUI();
                break;
            case ID.MSG_NOTIFY:
                // The screen closes only if the stored message belongs to this device and its
                // official id is "unbind" or "reset". Other notifications are ignored.
                if (msg.obj instanceof String) {
                    String msgId = (String) msg.obj;
                    Msg officialMsg = DataUtil.getMsgWithId(msgId);
                    if (device != null && officialMsg != null && device.getId().equals(officialMsg.getDeviceId()) && ("unbind".equals(officialMsg.getOfficialId()) || "reset".equals(officialMsg.getOfficialId()))) {
                        Log.i(TAG, "device has been deleted, finish");
                        finish();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_share_device);
    }

    @Override
    protected void findViewById() {
        name = (TextView) findViewById(R.id.device_name_code_share);
        codeTime = (TextView) findViewById(R.id.code_time);
        codeSharedeviceImg = (ImageView) findViewById(R.id.icon_device_code_share);
        codeImg = (ImageView) findViewById(R.id.code);

        // 加载动画控件
        loadFailLayout = findViewById(R.id.loading_fail);
        loadingLayout = findViewById(R.id.loading_progress);
        exceptionLayout = findViewById(R.id.exception_layout);
        loadFailedTitle = (TextView) findViewById(R.id.tv_loading_fail_title);
        btnCodeShare = findViewById(R.id.btn_code_share);
        btnBack = findViewById(R.id.back_img);
    }

    @Override
    protected void setListener() {
        loadFailLayout.setOnClickListener(this);
        btnCodeShare.setOnClickListener(this);
        btnBack.setOnClickListener(this);
    }

    @Override
    protected void processLogic() throws Exception {
        String did = getIntent().getStringExtra("deviceId");
        // device is null when the id is unknown. The request below still uses the raw id, but the
        // header stays empty and a later retry sends nothing.
        device = DeviceManager.instance().getDevice(did);
        needToast = false;
        // needToast is cleared before the request, so a failure on this automatic first load is
        // not toasted.
        HttpRequestAdapter.getShareCode(did);
        if (device != null) {
            name.setText(device.getName());
            // The false variant is tried first and the true variant is the fallback. If both
            // return null, the layout's default image stays.
            Bitmap bitmap = DeviceUtil.getModelBitmap(device.getModelId(), false);
            if (bitmap != null) {
                codeSharedeviceImg.setImageBitmap(bitmap);
            } else {
                bitmap = DeviceUtil.getModelBitmap(device.getModelId(), true);
                if (bitmap != null) {
                    codeSharedeviceImg.setImageBitmap(bitmap);
                }
            }

        }
        // isLoading is set before resetUI, so the loading animation is visible until handleMsg
        // clears the flag.
        isLoading = true;
        loadFailedTitle.setText(R.string.title_get_code_error);
        codeTime.setText(Util.formatTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm"));
        resetUI();
        // Only the QR code part of the shared layout is shown here.
        btnCodeShare.setSelected(true);
        findViewById(R.id.account_share_container).setVisibility(View.GONE);
        findViewById(R.id.code_share_container).setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.back_img) {
            finish();

        } else if (vId == R.id.loading_fail) {
            // The network is checked before the server connection, so each problem gets its own
            // toast and no request is sent.
            if (!NetworkUtil.isNetworkAvailable(this)) {
                Util.showToast(R.string.tip_network_unavailable);
            } else if (!Global.isConnected) {
                Util.showToast(R.string.tip_server_unconnect);
            } else {
                getShareCodeSuccess = false;
                // With no device, no request is sent and isLoading stays false, so resetUI shows
                // the failure layout again.
                if (device != null) {
                    needToast = true;
                    HttpRequestAdapter.getShareCode(device.getId());
                    isLoading = true;
                }
                resetUI();
            }

        }
    }

    private void resetUI() {
        // The animator is stopped before the branches, so a start on the loading branch begins
        // from a stopped state and the failure and success branches leave no animation running.
        AnimatorUtil.stopGPlusLoadingAnimator(loadingLayout);
        if (!getShareCodeSuccess) {
            if (isLoading) {
                AnimatorUtil.startGPlusLoadingAnimator(loadingLayout);
                loadingLayout.setVisibility(View.VISIBLE);
                loadFailLayout.setVisibility(View.GONE);
            } else {
                loadingLayout.setVisibility(View.GONE);
                loadFailLayout.setVisibility(View.VISIBLE);
            }
            // exceptionLayout wraps both the loading and failure views, so it is hidden only once
            // a QR code has been drawn.
            exceptionLayout.setVisibility(View.VISIBLE);
            codeImg.setVisibility(View.GONE);
        } else {
            exceptionLayout.setVisibility(View.GONE);
            codeImg.setVisibility(View.VISIBLE);
        }
    }
}
