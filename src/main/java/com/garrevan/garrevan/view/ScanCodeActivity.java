/*
 * Runs a camera barcode scanner and turns the decoded text into one of several device-binding
 * flows, then reacts to the server's result messages. processLogic sets up CameraManager and feeds
 * it the preview size. onResume opens the camera either at once or from surfaceCreated, and
 * initCamera then creates the CaptureActivityHandler that delivers results to handleDecode.
 * handleDecode stops decoding and closes the camera before nextStep sends a bind request. The
 * result comes back through handleMsg, which either finishes the screen or calls enableScan to
 * restart the camera. nextStep sets isShare, isDeviceBindByEmei and scanDeviceID, and the result
 * handlers read them to choose their branch.
 */
package com.garrevan.garrevan.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.garrevan.base.core.BaseHandler;
import com.garrevan.base.core.CloudDialog;
import com.garrevan.base.define.ID;
import com.garrevan.base.domain.Device;
import com.garrevan.base.tools.Errors;
import com.garrevan.base.util.DialogUtil;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.NetworkUtil;
import com.garrevan.base.util.PermissionUtil;
import com.garrevan.base.util.Util;
import com.garrevan.baseapp.R;
import com.garrevan.scanlib.camera.CameraManager;
import com.garrevan.scanlib.codescan.ICaptureHandler;
import com.garrevan.scanlib.decoding.CaptureActivityHandler;
import com.garrevan.scanlib.decoding.InactivityTimer;
import com.garrevan.scanlib.view.ViewfinderView;
import com.garrevan.garrevan.adapter.Actions;
import com.garrevan.garrevan.adapter.HttpRequestAdapter;
import com.garrevan.garrevan.service.DeviceManager;
import com.garrevan.garrevan.util.AddDeviceHelper;

import java.io.IOException;
import java.util.Vector;

import org.json.JSONObject;

public class ScanCodeActivity extends BaseActivity implements View.OnClickListener, SurfaceHolder.Callback,
        ICaptureHandler {

    private ViewfinderView viewfinderView; // 扫描相机框剩的地方
    private SurfaceView surfaceView;

    /**
     * True once surfaceCreated has fired, so onResume can open the camera immediately instead of
     * waiting for the callback; cleared after each decode and when the surface is destroyed.
     */
    private boolean hasSurface;
    /**
     * Reset to null on every resume and passed unchanged, together with characterSet, to each new
     * CaptureActivityHandler.
     */
    private Vector<BarcodeFormat> decodeFormats;
    private String characterSet;
    private InactivityTimer inactivityTimer;
    private MediaPlayer mediaPlayer;
    /**
     * Recomputed on each resume from the ringer mode; initBeepSound and playBeepSoundAndVibrate
     * both check it.
     */
    private boolean playBeep;
    private static final float BEEP_VOLUME = 0.10f;
    private boolean vibrate;
    private static final long VIBRATE_DURATION = 200L;

    private String model;
    private int operType; // 1:正常流程， 2:强制ap绑定扫描流程
    /**
     * Non-null only while decoding is active; it is dropped on pause and after each decode so the
     * next initCamera builds a fresh one.
     */
    private CaptureActivityHandler handler;
    private View btnSkip, bottomTip;
    /**
     * Device id taken from the scanned code; on a failed bind it is looked up in DeviceManager to
     * tell a duplicate bind from a real failure.
     */
    private String scanDeviceID;
    /**
     * Set only by the share-code branch; onDeviceBind reads it to decide whether to show the share
     * success toast.
     */
    private boolean isShare = false;

    private boolean isDeviceBindByEmei = false; // 根据Emei绑定

    /**
     * Routes server and timeout results by msg.what; any code not listed goes to handleOther.
     */
    @Override
    protected void handleMsg(Message msg) {
        switch (msg.what) {
        case ID.MSG_DEVICE_BIND_TIMEOUT:
            onDeviceBindTimeout(msg);
            break;
        case ID.MSG_DEVICE_BIND_FAILED:
            onDeviceBind(msg, false);
            break;
        case ID.MSG_DEVICE_BIND_SUCCESS:
            onDeviceBind(msg, true);
            break;
        case ID.MSG_CHECK_DEVICE_EXIST:
            onCheckDeviceExist(msg);
            break;
        case ID.MSG_DEVICE_SHARE_FAILED:
            onShareFailed(msg);
            break;
        case ID.MSG_DEVICE_BIND_FAILED_RESCAN:
            onDeviceBindFail(msg);
            break;
        default:
            handleOther(msg);
            break;
        }
    }

    // 分享码绑定失败
    protected void onShareFailed(Message msg) {
        closeDialog();
        boolean isJson = msg.obj instanceof JSONObject;
        if (isJson) {
            JSONObject json = (JSONObject) msg.obj;
            if (json != null) {
                int code = json.optInt("code", -1);
                if (code == 10076) { // 分享码错误
                    showErrorMsg(getString(R.string.illegal_code));
                } else {
                    // Every other code is turned into display text by Errors.
                    showErrorMsg(Errors.instance().getError(code));
                }
                // The did from the failure response is checked against the local device list.
                Device device = DeviceManager.instance().getDevice(json.optString("did"));
                if (device != null) { // 分享码，绑定已绑定过的设备
                    finish();
                } else {
                    enableScan();
                }
            }
        } else {
            // A non-JSON payload is treated as an error string; a null string skips the toast, but
            // scanning still restarts.
            String errorInfo = (String) msg.obj;
            if (errorInfo != null) {
                Util.showToast(errorInfo);
            }
            enableScan();
        }
    }

    /**
     * Reached through the MSG_CHECK_DEVICE_EXIST message posted by onDeviceBind when a device is
     * already bound.
     */
    protected void onCheckDeviceExist(Message msg) {
        finish();
    }

    /**
     * Closes the progress dialog that nextStep opened, then turns the camera back on.
     */
    protected void onDeviceBindTimeout(Message msg) {
        closeDialog();
        Util.showToast(R.string.tip_server_unconnect);
        enableScan();
    }

    /**
     * The IMEI flag set in nextStep picks the branch. In both branches success closes the screen
     * and a failure toasts the msg.obj string; only the non-IMEI branch then checks for a
     * duplicate bind before rescanning.
     */
    protected void onDeviceBind(Message msg, boolean isSuccess) {
        if (isDeviceBindByEmei) { // 根据emei绑定
            if (isSuccess) {
                closeDialog();
                finish();
            } else {
                closeDialog();
                String errorInfo = (String) msg.obj;
                if (errorInfo != null) {
                    Util.showToast(errorInfo);
                }
                enableScan();
            }
        } else {
            if (isSuccess) {
                closeDialog();
                if (isShare) {
                    Util.showToast(R.string.share_device_success);
                }
                finish();
            } else {
                closeDialog();
                String errorInfo = (String) msg.obj;
                if (errorInfo != null) {
                    Util.showToast(errorInfo);
                }
                Device device = DeviceManager.instance().getDevice(scanDeviceID);
                // An existing local device means the failure is a repeat bind, so the screen
                // closes through onCheckDeviceExist instead of rescanning.
                if (device != null) {
                    // 重复绑定
                    BaseHandler.sendMsg(ID.MSG_CHECK_DEVICE_EXIST);
                } else {
                    enableScan();
                }
            }
        }
    }

    /**
     * Expects msg.obj to be a JSONObject; the camera stays closed while the dialog is up and
     * restarts only from its positive button.
     */
    protected void onDeviceBindFail(Message msg) {
        closeDialog();
        infoDialog = DialogUtil.createDialog(ScanCodeActivity.this, 2);
        infoDialog.setTitle(getResources().getString(R.string.tip_connect_device_not_success));
        JSONObject jsonObject = (JSONObject) msg.obj;
        String error = Errors.instance().getError(jsonObject.optString("code", null));
        infoDialog.setContent(error);
        infoDialog.setPositiveButton(null, new CloudDialog.DialogCallback() {

            @Override
            public void perform() {
                enableScan();
            }
        });
        infoDialog.show();
    }

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_scan_code);
    }

    @Override
    protected void findViewById() {
        super.findViewById();
        btnSkip = findViewById(R.id.btn_skip);
        bottomTip = findViewById(R.id.bottom_tip);
        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
        // 调试模式下显示跳过按钮
        if (Log.DEBUG) {
            btnSkip.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void setListener() {
        btnSkip.setOnClickListener(this);
    }

    /**
     * Asks for camera permission without waiting for the answer; oper_type defaults to 1 when the
     * intent does not carry it.
     */
    @Override
    protected void processLogic() throws Exception {
        titleView.setText(R.string.txt_scan);
        if (!PermissionUtil.checkPermission(context, "android.permission.CAMERA")) {
            PermissionUtil.requestPermission(this, "android.permission.CAMERA");
        }

        if (!Log.DEBUG) {
            bottomTip.setVisibility(View.GONE);
        }

        Intent intent = getIntent();
        operType = intent.getIntExtra("oper_type", 1);
        model = intent.getStringExtra("device_model");
        viewfinderView.setCornerColor(getResources().getColor(R.color.scanColor));
        hasSurface = false;
        inactivityTimer = new InactivityTimer(this);
        final View cameraContainer = findViewById(R.id.camera_container);
        // Must run before any CameraManager.get() call, including those in the pre-draw listener,
        // onResume and onPause.
        CameraManager.init(getApplication());
        ViewTreeObserver vto = cameraContainer.getViewTreeObserver();
        // The container's height is only known after layout, so before each draw the screen width
        // and the container height are passed to CameraManager; returning true lets the draw
        // continue.
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {

                int height = cameraContainer.getHeight();
                DisplayMetrics displayMetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                CameraManager.get().setParams(displayMetrics.widthPixels, height);
                return true;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        if (hasSurface) {
            initCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        decodeFormats = null;
        characterSet = null;
        playBeep = true;
        AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Silent and vibrate ringer modes turn off the beep; vibration is switched on regardless
        // of mode.
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        initBeepSound();
        vibrate = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (handler != null) {
            handler.quitSynchronously();
            handler = null;
        }
        CameraManager.get().closeDriver();
    }

    @Override
    protected void onDestroy() {
        inactivityTimer.shutdown();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    @Override
    public void handleDecode(Result result, Bitmap barcode) {
        inactivityTimer.onActivity();
        playBeepSoundAndVibrate();
        hasSurface = false;
        if (handler != null) {
            handler.quitSynchronously();
            handler = null;
        }
        CameraManager.get().closeDriver();
        String resultString = result.getText();
        Log.i(TAG, "scan result=" + resultString);
        nextStep(resultString);
    }

    /**
     * On IOException or RuntimeException it returns without creating a handler, so no decoding
     * starts. A handler is created only when none exists.
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
            CameraManager.get().openDriver(surfaceHolder);
        } catch (IOException e) {
            return;
        } catch (RuntimeException e) {
            return;
        }
        if (handler == null) {
            handler = new CaptureActivityHandler(this, decodeFormats, characterSet);
        }
    }

    /**
     * Restart path after a rejected code or a failed bind; it opens the camera on the current
     * holder directly rather than waiting for surfaceCreated.
     */
    protected void enableScan() {
        SurfaceHolder surfaceHoler = surfaceView.getHolder();
        if (surfaceHoler != null) {
            surfaceHoler.addCallback(this);
            surfaceHoler.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            initCamera(surfaceHoler);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    @Override
    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    @Override
    public void drawViewfinder() {
        viewfinderView.drawViewfinder();
    }

    /**
     * Builds the player at most once, and only while the beep is on. The volume keys are routed to
     * the music stream the beep plays on, and an IOException leaves the player null so the beep is
     * skipped.
     */
    private void initBeepSound() {
        if (playBeep && mediaPlayer == null) {
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(beepListener);
            AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
            try {
                mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                file.close();
                mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
                mediaPlayer.prepare();
            } catch (IOException e) {
                mediaPlayer = null;
            }
        }
    }

    /**
     * Vibrates for VIBRATE_DURATION, which is 200 ms.
     */
    private void playBeepSoundAndVibrate() {
        if (playBeep && mediaPlayer != null) {
            mediaPlayer.start();
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            vibrator.vibrate(VIBRATE_DURATION);
        }
    }

    /**
     * Rewinds after each playback so the next start plays the beep from the beginning.
     */
    private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.seekTo(0);
        }
    };

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_skip) {
            Intent intent = null;
            if (operType == 2) {
                intent = Actions.getIntent("app_ap_bind_device");
            } else {
                intent = Actions.getIntent("app_bind_step");
            }
            intent.putExtra("bindDevice", "bind");
            intent.putExtra("deviceCode", "noScan");
            startActivity(intent);
        }
    }

    /**
     * Checks the code types in a fixed order and the first match wins. An empty code goes straight
     * to the invalid-code dialog. Without a network a toast is shown, the camera restarts, and the
     * method returns without a dialog.
     */
    protected void nextStep(String code) {
        boolean codeIsCorrect = true;
        String scanCode = code;
        if (TextUtils.isEmpty(scanCode)) {
            codeIsCorrect = false;
        } else {
            if (!NetworkUtil.isNetworkAvailable(ScanCodeActivity.this)) {
                Util.showToast(R.string.tip_network_unavailable);
                enableScan();
                return;
            }

            // 解析带前缀的二维码内容
            String s = AddDeviceHelper.parseCode(scanCode);
            if (AddDeviceHelper.canAddDirect(s)) { // 设备标示码扫二维码后可直接绑定
                // For "A-B-C", ids[1]="B" is the device id, ids[0]="A" is the second bind
                // argument, and ids[2]="C" is passed with the timestamp to Util.encodeHexStr.
                String[] ids = s.split("-");
                scanDeviceID = ids[1];
                // Timestamp in whole seconds, e.g. 1234567890123 ms becomes "1234567890".
                String unixTime = String.valueOf(System.currentTimeMillis() / 1000);
                isDeviceBindByEmei = false;
                isShare = false;
                HttpRequestAdapter.bindDevice(ids[1], ids[0], Util.encodeHexStr(unixTime.getBytes(), ids[2]),
                        unixTime, null);
                showDialog(getString(R.string.process_code));
            } else if (AddDeviceHelper.isImeiCode(s)) { // IMEI码
                isDeviceBindByEmei = true;
                HttpRequestAdapter.bindDeviceByImei(s);
                showDialog(getString(R.string.process_code));
            } else if (AddDeviceHelper.isShareCode(s)) { // 分享设备绑定
                isShare = true;
                showDialog(getString(R.string.process_code));
                isDeviceBindByEmei = false;
                HttpRequestAdapter.bindShareDevice(s);
            } else if (AddDeviceHelper.checkScanCode(s)) {
                // No server call here: the scanned string goes to the add guide as both model and
                // code, along with operType, and this screen closes.
                Intent intent = Actions.getIntent("app_add_guide");
                intent.putExtra("device_model", s);
                intent.putExtra("deviceCode", s);
                intent.putExtra("oper_type", operType);
                startActivity(intent);
                finish();
            } else if (AddDeviceHelper.isDongleCode(s)) { // 批次号SN号
                Log.i(TAG, "AddDeviceHelper.isDongleCode");
                // The whole string serves as the device id, and the bind uses the model from the
                // launching intent.
                scanDeviceID = s;
                isDeviceBindByEmei = false;
                isShare = false;
                HttpRequestAdapter.bindDevice(s, "", model, null, null);
                showDialog(getString(R.string.process_code));
            } else {
                codeIsCorrect = false;
            }
        }

        // Scanning restarts when the dialog is dismissed, whichever way the dismissal happens.
        if (!codeIsCorrect) {
            dialog = DialogUtil.createDialog(this, 1);
            dialog.setTitle(R.string.scan_fail);
            dialog.setContent(getString(R.string.illegal_code));
            dialog.hideNegativeButton();
            dialog.getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    enableScan();
                }
            });
            dialog.show();
        }
    }

}
