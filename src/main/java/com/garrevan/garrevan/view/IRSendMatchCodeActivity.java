/*
 * Guides the user through finding an IR code set that works for one air conditioner brand, then
 * binds that set to a device. processLogic reads the deviceId and brand extras and requests the
 * candidate list, and stopQueryData stores the reply's "rs" array. Each press of the send button
 * posts the entry at the 1-based mCurrentSentIndex to the device, and a device status echo ends
 * the spinner; the user then answers through matched or notMatch. matched posts the entry's rid,
 * taken from an sdcard file or after a download, waits for the device to echo it, queries device
 * status and finishes through matchLibrarySuccess. The static IRDeviceGlobal.sIsIRLibDownloading
 * flag gates the handlers of that last phase and is cleared by success, by failure, by the 15 s
 * timeout and in onDestroy.
 */
package com.garrevan.garrevan.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrevan.base.core.BaseHandler;
import com.garrevan.base.core.CloudDialog;
import com.garrevan.base.define.Constant;
import com.garrevan.base.define.ID;
import com.garrevan.base.domain.Device;
import com.garrevan.base.domain.Msg;
import com.garrevan.base.manager.CacheManager;
import com.garrevan.base.util.DataUtil;
import com.garrevan.base.util.DialogUtil;
import com.garrevan.base.util.FileUtil;
import com.garrevan.base.util.IRDeviceGlobal;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.NetworkUtil;
import com.garrevan.base.util.Util;
import com.garrevan.baseapp.R;
import com.garrevan.view.util.ViewGlobal;
import com.garrevan.view.util.ViewUtil;
import com.garrevan.garrevan.service.DeviceManager;
import com.garrevan.garrevan.util.AnimatorUtil;
import com.ixritec.machtalk.MachtalkSDK;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the send button and the retry view, both registered in
 * setListener.
 */
public class IRSendMatchCodeActivity extends BaseActivity implements
        View.OnClickListener {
    private static String TAG = IRSendMatchCodeActivity.class.getSimpleName();

    private View mMainLayout;
    private View mLoadingLayout;
    private View mLoadFailLayout;
    private View mExceptionLayout;
    private TextView mTipTextView;// 提示文字
    private ImageView mSendMatchCodeBt;// 发送码按钮
    private ImageView mSendingAnimImg;// 发送中动画图片
    private TextView mSendMatchCodeTextView;
    private View mSendMatchCodeLayout;// 在发送匹配码的视图
    private TextView mNoMoreSelTextView;
    private Button mCommitDeviceType;

    private ImageButton mPreMatchCodeBt;
    private ImageButton mNextMatchCodeBt;
    private String mDeviceId;

    /**
     * Candidate entries from the "rs" array; the entry at 0-based slot i is shown to the user as
     * number i+1. It stays null until a reply with "rs" arrives, and doSendMatchedCode does
     * nothing while it is null.
     */
    private JSONArray mYKMatchControlJsonArray;
    private RotateAnimation mLoadingAnimation;

    private View mQueryLayout;
    private View mQueryBtLayout;
    /**
     * True between startSendingAnim and stopSendingAnim; onMatchDeviceStatus ignores every echo
     * while both this and the download flag are false.
     */
    private boolean mIsSendingMatchCode;

    /**
     * 1-based position of the entry the send button will post, shown in the label through
     * ir_switch.
     */
    private int mCurrentSentIndex = 1;
    /**
     * Highest position reached through notMatch, capped at the array length; prev/next navigation
     * stays within 1 to this value.
     */
    private int mMatchedCount = 1;

    private CloudDialog mProcessDialog;
    // 发射超时时间
    private final int OPT_TIMEOUT = 5000;

    private Handler mHandler = new Handler();

    /**
     * Fires OPT_TIMEOUT (5 s) after a send. stopSendingAnim removes it, so it runs only when no
     * send echo arrived.
     */
    private Runnable mTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            stopSendingAnim(false);
            mTipTextView.setText(getString(R.string.ir_tip_send_fail));
            mQueryBtLayout.setVisibility(View.INVISIBLE);
        }
    };

    private boolean mIsFirstQuery = false;// 初次查询

    /**
     * Set only when the status query goes out, so onQueryDevice ignores status replies that some
     * other action triggered.
     */
    private boolean mHasSentQuery = false;//发送过查询命令

    /**
     * rid of the last entry sent, set in doSendMatchedCode; matched, the CURRENT_THIRD_ID posts
     * and matchLibrarySuccess all use it.
     */
    private String mCurrentRcid;//当前正在操作的rid

    /**
     * CURRENT_SELF_ID read from the device status "as" object when matched starts. It is an empty
     * string when the key is absent, and it stays null if the status or the "as" object is
     * missing.
     */
    private String mLatestSelfLibId = null;//查询最新的self

    /**
     * Set in onCreate when state is restored and ViewGlobal.viewAction is null; processLogic then
     * closes the screen at once, since every send path posts through viewAction.
     */
    private boolean mIsReCreate = false;

    /**
     * Posted for 15 s by matched. It runs only if onQueryDevice, an opt-code failure or onDestroy
     * has not removed it, and it returns the screen to the pre-match state with a download-fail
     * tip.
     */
    private Runnable mOptTimeoutTask = new Runnable() {
        @Override
        public void run() {
            // 操作超时
            closeProcessDialog();
            mHasSentQuery = false;
            IRDeviceGlobal.sIsIRLibDownloading = false;
            downLoadDetailLibraryFail();
        }

    };

    @Override
    protected void handleMsg(Message msg) {
        switch (msg.what) {
            case ID.MSG_IR_GET_MATCH_CODE_SUCCESS: // 获取匹配码成功
                onIRGetMatchCode(msg, true);
                break;
            case ID.MSG_IR_GET_MATCH_CODE_FAILED: // 获取匹配码失败
                onIRGetMatchCode(msg, false);
                break;
            case ID.MSG_IR_GET_OPT_CODE_SUCCESS: // 获取操作码成功
                onIRGetOptCode(msg, true);
                break;
            case ID.MSG_IR_GET_OPT_CODE_FAILED: // 获取操作码失败
                onIRGetOptCode(msg, false);
                break;
            case ID.MATCH_DEVICE_STATUS: // 设备状态,用于刷新发送状态
                onMatchDeviceStatus(msg);
                break;
            case ID.QUERY_DEVICE:   //获取设备状态成功
                onQueryDevice(msg, true);
                break;
            case ID.QUERY_DEVICE_FAIL: //获取设备状态失败
            case ID.QUERY_DEVICE_TIMEOUT://获取设备状态超时
                onQueryDevice(msg, false);
                break;
            case ID.MSG_NOTIFY: // service通知
                onNotify(msg);
                break;
            default:
                break;
        }
    }

    /**
     * The first automatic query fails silently and only clears mIsFirstQuery; later failures toast
     * the String in msg.obj, if there is one. In both cases stopQueryData(null) shows the retry
     * view.
     */
    protected void onIRGetMatchCode(Message msg, boolean isSuccess) {
        if (isSuccess) {
            JSONObject json = (JSONObject) msg.obj;
            stopQueryData(json);
        } else {
            // 初次查询失败时不弹提示
            if (!mIsFirstQuery) {
                String desc = (String)msg.obj;
                if (desc != null) {
                    Util.showToast(desc);
                }
            } else {
                mIsFirstQuery = false;
            }
            stopQueryData(null);

        }
    }

    /**
     * Acts only after onMatchDeviceStatus has sent the status query. isSuccess is not consulted,
     * so a failed or timed-out query also completes the match, cancels the 15 s task and closes
     * the screen.
     */
    protected void onQueryDevice(Message msg, boolean isSuccess) {
        if (mHasSentQuery) {
            closeProcessDialog();
            mHasSentQuery = false;
            matchLibrarySuccess();
            mHandler.removeCallbacks(mOptTimeoutTask);
            finish();
        }
    }

    /**
     * Both branches act only while a download started by matched is running, so replies that
     * arrive after the timeout or onDestroy cleared the flag are dropped. On success the chosen
     * rid is posted as CURRENT_THIRD_ID and the self-match device id is cleared; on failure the
     * flag, the timeout and the dialog are cleared and the fail view is shown.
     */
    protected void onIRGetOptCode(Message msg, boolean isSuccess) {
        if (isSuccess) {
            if (IRDeviceGlobal.sIsIRLibDownloading) {
                ViewGlobal.viewAction.sendPost(mDeviceId,
                        Constant.IR_KTB_AID.CURRENT_THIRD_ID.getAid(), mCurrentRcid);
                IRDeviceGlobal.sIRDeviceIdForSelfMatch = null;
            }
        } else {
            if (IRDeviceGlobal.sIsIRLibDownloading) {
                IRDeviceGlobal.sIsIRLibDownloading = false;
                mHandler.removeCallbacks(mOptTimeoutTask);
                closeProcessDialog();
                String error = (String) msg.obj;
                if (error != null) {
                    Util.showToast(error);
                }
                downLoadDetailLibraryFail();
            }
        }
    }

    /**
     * Closes the screen when the service reports that this device was unbound or reset. Ids that
     * do not resolve to a Msg, or that belong to another device, are ignored.
     */
    protected void onNotify(Message msg) {
        if (msg.obj instanceof String) {
            String msgId = (String) msg.obj;
            Msg msgObj = DataUtil.getMsgWithId(msgId);
            if (msgObj == null) {
                return;
            }
            if (!mDeviceId.equals(msgObj.getDeviceId())) { // deviceid不相同的消息忽略掉
                return;
            }
            if ("unbind".equals(msgObj.getOfficialId())
                    || "reset".equals(msgObj.getOfficialId())) {
                Log.i(TAG, "device has been deleted by host, request device list again");
                finish();
            }
        }
    }

    /**
     * Handles two echoes from the device. For SEND_THIRD_MATCH_CODE, value "1" ends the spinner as
     * a failed send and "0" ends it as a successful one; any other value leaves it running until
     * the 5 s timeout. For CURRENT_THIRD_ID during a download, the echo leads to a full status
     * query, and onQueryDevice then completes the match.
     */
    protected void onMatchDeviceStatus(Message msg) {
        if (msg.obj == null || (!mIsSendingMatchCode && !IRDeviceGlobal.sIsIRLibDownloading) || !(msg.obj instanceof JSONObject)) {
            return;
        }
        JSONObject jsonObj = (JSONObject) msg.obj;
        if (!(jsonObj.has("aid") && jsonObj.has("value"))) {
            return;
        }

        Device device = DeviceManager.instance().getDevice(mDeviceId);
        if (device == null) {
            return;
        }

        // Echoes from devices that fail ViewUtil.is16ASocketType are dropped.
        if (!ViewUtil.is16ASocketType(device)) {
            return;
        }

        Log.i(TAG, "handleMsg receive aid,value:" + jsonObj.optString("aid") + "," +
                jsonObj.optString("value"));

        if (Constant.IR_KTB_AID.SEND_THIRD_MATCH_CODE.getAid().equals(
                jsonObj.optString("aid"))) {
            if ("1".equals(jsonObj.optString("value"))) {
                stopSendingAnim(false);
            } else if ("0".equals(jsonObj.optString("value"))) {
                stopSendingAnim(true);
            }
        }else if (Constant.IR_KTB_AID.CURRENT_THIRD_ID.getAid().equals(
                jsonObj.optString("aid"))) {
            if (mCurrentRcid != null && IRDeviceGlobal.sIsIRLibDownloading) {
                mHasSentQuery = true;
                MachtalkSDK.getMessageManager().queryDeviceStatus(mDeviceId);
                return;
            }

        }
    }

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_ir_send_match_code);
    }

    @Override
    protected void findViewById() {
        super.findViewById();

        mQueryLayout = findViewById(R.id.query_layout);
        mQueryBtLayout = findViewById(R.id.bt_layout);
        mSendMatchCodeLayout = findViewById(R.id.send_match_code_layout);

        mTipTextView = (TextView) findViewById(R.id.tv_tip);
        mSendMatchCodeBt = (ImageView) findViewById(R.id.img_bt_send_match_code);
        mSendingAnimImg = (ImageView) findViewById(R.id.img_sending_anim);
        mSendMatchCodeTextView = (TextView) findViewById(R.id.tv_send_match_code);
        mNoMoreSelTextView = (TextView) findViewById(R.id.tv_no_more_switch);
        mCommitDeviceType = (Button) findViewById(R.id.bt_report_device_type);

        mPreMatchCodeBt = (ImageButton) findViewById(R.id.img_bt_pre);
        mNextMatchCodeBt = (ImageButton) findViewById(R.id.img_bt_next);

        mMainLayout = findViewById(R.id.main_layout);
        mLoadFailLayout = findViewById(R.id.loading_fail);
        mLoadingLayout = findViewById(R.id.loading_progress);
        mExceptionLayout = findViewById(R.id.exception_layout);
    }

    @Override
    protected void setListener() {
        mSendMatchCodeBt.setOnClickListener(this);
        mLoadFailLayout.setOnClickListener(this);
    }

    @Override
    protected void processLogic() throws Exception {
        titleView.setText(R.string.match_aircondition_type);
        // A restored instance without ViewGlobal.viewAction closes before any view setup or
        // request.
        if (mIsReCreate) {
            finish();
            return;
        }
        // Spinner for the send button: one full turn every 2 s around its own centre, repeating
        // until stopSendingAnim cancels it.
        mLoadingAnimation = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        mLoadingAnimation.setDuration(2000L);
        mLoadingAnimation.setRepeatCount(-1);
        mLoadingAnimation.setInterpolator(new LinearInterpolator());

        mTipTextView.setText(getString(R.string.ir_tip_open,
                getIntent().getStringExtra("airConditionBrandName")));
        mQueryBtLayout.setVisibility(View.INVISIBLE);
        mSendingAnimImg.setVisibility(View.INVISIBLE);
        mSendMatchCodeTextView.setText(getString(R.string.ir_switch,
                String.valueOf(mCurrentSentIndex)));
        // Without a deviceId extra nothing can be sent, so the screen closes; queryData reads the
        // brand id later.
        mDeviceId = getIntent().getStringExtra("deviceId");
        if (mDeviceId == null) {
            Log.e(TAG, "processLogic device null");
            finish();
            return;
        }
        // Marks this automatic query so that a failure does not toast.
        mIsFirstQuery = true;
        queryData();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            if (ViewGlobal.viewAction == null) {
                mIsReCreate = true;
            }
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Removed so the 15 s task does not run after the screen is gone.
        mHandler.removeCallbacks(mOptTimeoutTask);
        // The removed timeout would have cleared this flag; a match left unfinished clears it here.
        IRDeviceGlobal.sIsIRLibDownloading = false;
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_bt_send_match_code) { // 发送匹配码
            doSendMatchedCode();
        } else if (id == R.id.loading_fail) {// 重新加载匹配码
            // A retry runs only when both the network and the server connection are up; otherwise
            // a toast says which one is missing.
            if (!NetworkUtil.isNetworkAvailable(this)) {
                Util.showToast(R.string.tip_network_unavailable);
            } else if (!MachtalkSDK.getMessageManager().isServerConnected()) {
                Util.showToast(R.string.tip_server_unconnect);
            } else {
                queryData();
            }
        }
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A RESULT_OK from a child, such as CommitDeviceTypeActivity started by commitDeviceType,
        // is passed on, and this screen closes too.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 未匹配
     *
     * @param view
     */
    public void notMatch(View view) {
        // Example with 3 entries and both counters at 1: the first call moves mMatchedCount to 2
        // and the index to 2. The third call raises mMatchedCount to 4, caps it at 3, pushes the
        // index to 4, shows the no-more views and sets the index back to 3. After preMatchCode has
        // moved back, only the index advances.
        int length = mYKMatchControlJsonArray.length();
        if (mCurrentSentIndex == mMatchedCount) {
            mMatchedCount++;
            if (mMatchedCount > length) {
                mMatchedCount = length;
            }
        }
        ++mCurrentSentIndex;
        if (mCurrentSentIndex > length) {
            mSendMatchCodeLayout.setVisibility(View.GONE);
            mQueryLayout.setVisibility(View.GONE);
            mNoMoreSelTextView.setVisibility(View.VISIBLE);
            mCommitDeviceType.setVisibility(View.VISIBLE);
            mCurrentSentIndex = mMatchedCount;
        } else {
            mTipTextView.setText(getString(R.string.ir_try_next, String.valueOf(mMatchedCount)));
            mSendMatchCodeTextView.setText(getString(R.string.ir_switch, String.valueOf(mCurrentSentIndex)));
            mQueryBtLayout.setVisibility(View.INVISIBLE);
        }
        changePreNextImgVisibility();
    }

    /**
     * 匹配
     *
     * @param view
     */
    public void matched(View view) {
        boolean isNetWorkAvailable = NetworkUtil.isNetworkAvailable(this);
        boolean isServerConnected = MachtalkSDK.getMessageManager().isServerConnected();
        String ridstr = mCurrentRcid + ".json";
        if (!isNetWorkAvailable) {
            Util.showToast(R.string.tip_network_unavailable);
        } else if (!isServerConnected) {
            Util.showToast(R.string.tip_server_unconnect);
        } else {
            // With the file present, its JSON is added to sIRLibraryList unless an entry with the
            // same "rid" is already there; a parse failure is only logged and the match continues.
            if (FileUtil.sdcardFileExist("IRLibrary", ridstr)) {
                boolean isNeedLoad = true;
                for (JSONObject json : IRDeviceGlobal.sIRLibraryList) {
                    if (json.optString("rid", "").equals(mCurrentRcid)) {
                        isNeedLoad = false;
                        break;
                    }
                }
                if (isNeedLoad) {
                    String json = FileUtil.readSdcardFileContent("IRLibrary", ridstr);
                    try {
                        IRDeviceGlobal.sIRLibraryList.add(new JSONObject(json));
                    } catch (JSONException e) {
                        Log.e(TAG, "matched load library error:" + e.getMessage());
                    }
                }
                // The self id is read before the match so that matchLibrarySuccess can decide
                // about timer tasks.
                showProcessDialog(getString(R.string.operating));
                JSONObject status = DeviceManager.instance().getDevice(mDeviceId).getStatus();
                if (status != null) {
                    JSONObject asJson = status.optJSONObject("as");
                    if (asJson != null) {
                        mLatestSelfLibId = asJson.optString(Constant.IR_KTB_AID.CURRENT_SELF_ID.getAid(), "");
                    }
                }
                // The flag is set before the post so that onMatchDeviceStatus accepts the
                // CURRENT_THIRD_ID echo.
                IRDeviceGlobal.sIsIRLibDownloading = true;
                ViewGlobal.viewAction.sendPost(mDeviceId, Constant.IR_KTB_AID.CURRENT_THIRD_ID.getAid(), mCurrentRcid);
                mHandler.postDelayed(mOptTimeoutTask, 15000);
            } else {
                // Without the file, the library is requested instead. The rid is not posted here
                // but from onIRGetOptCode's success path, and the same 15 s task bounds the whole
                // wait.
                JSONObject status = DeviceManager.instance().getDevice(mDeviceId).getStatus();
                if (status != null) {
                    JSONObject asJson = status.optJSONObject("as");
                    if (asJson != null) {
                        mLatestSelfLibId = asJson.optString(Constant.IR_KTB_AID.CURRENT_SELF_ID.getAid(), "");
                    }
                }
                showProcessDialog(getString(R.string.operating));
                IRDeviceGlobal.sIsIRLibDownloading = true;
                mHandler.postDelayed(mOptTimeoutTask, 15000);

                MachtalkSDK.getRequestManager().getIRDetailLibrary(mDeviceId,
                        mCurrentRcid, "1",
                        IRDeviceGlobal.sIRDeviceIdForSelfMatch);
            }
        }

    }

    /**
     * 上报设备种类
     *
     * @param view
     */
    public void commitDeviceType(View view) {
        // Uses request code 0; the result returns through onActivityResult.
        Intent it = new Intent(this, CommitDeviceTypeActivity.class);
        startActivityForResult(it, 0);

    }

    private void doSendMatchedCode() {
        // An unknown device ends the send with no feedback. Otherwise network, server, and either
        // cloud or LAN presence are checked in that order, each with its own toast.
        Device device = DeviceManager.instance().getDevice(mDeviceId);
        if (device == null) {
            return;
        }
        if (!NetworkUtil.isNetworkAvailable(this)) {
            Util.showToast(R.string.tip_network_unavailable);
        } else if (!MachtalkSDK.getMessageManager().isServerConnected()) {
            Util.showToast(R.string.tip_server_unconnect);
        } else if (!device.isOnline() && !device.isLanOnline()) {
            Util.showToast(R.string.tip_device_offline);
        } else {
            if (mYKMatchControlJsonArray == null) {
                return;
            }
            // With an empty array, position 1 already exceeds the length, so the send only logs.
            if (mCurrentSentIndex > mYKMatchControlJsonArray.length()) {
                Log.i(TAG, " doSendMatchedCode mCurrentSentIndex > array size");
                return;
            }
            // Positions are 1-based, hence the minus one.
            JSONObject obj = mYKMatchControlJsonArray.optJSONObject(mCurrentSentIndex - 1);
            if (obj == null) {
                return;
            }

            JSONObject cmdjsonObj = obj.optJSONObject("rc_command");
            if (cmdjsonObj == null) {
                return;
            }
            try {
                // Payload for the device: zip and version default to 1 when the entry lacks "zip"
                // or "v", plus the entry's rc_command, all converted to one string value.
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("zip", obj.optInt("zip", 1));
                jsonObj.put("version", obj.optInt("v", 1));
                jsonObj.put("rc_command", cmdjsonObj);
                // 发送
                ViewGlobal.viewAction.sendPost(mDeviceId,
                        new String[]{Constant.IR_KTB_AID.SEND_THIRD_MATCH_CODE.getAid()},
                        new String[]{Util.convertJsonStrToMoudleType(jsonObj.toString())});
                // The timeout is armed right after the post; stopSendingAnim removes it when the
                // echo comes.
                startSendingAnim();
                mHandler.postDelayed(mTimeoutRunnable, OPT_TIMEOUT);
                // The rid is kept so that a later matched binds the code just tried. If "rid" is
                // absent, getString throws after the post, and the catch ends the spinner and
                // removes the timeout.
                mCurrentRcid = obj.getString("rid");
            } catch(JSONException e) {
                stopSendingAnim(false);
                mTipTextView.setText(getString(R.string.ir_tip_send_fail));
                mQueryBtLayout.setVisibility(View.INVISIBLE);
                Log.e(TAG, "doSendMatchedCode error:" + e.getMessage());

            }
        }
    }

    private void startSendingAnim() {
        // Also disables the send button, so a second send cannot start while one is waiting.
        mIsSendingMatchCode = true;
        mNextMatchCodeBt.setVisibility(View.INVISIBLE);
        mPreMatchCodeBt.setVisibility(View.INVISIBLE);
        mSendMatchCodeBt.setEnabled(false);
        mSendingAnimImg.setVisibility(View.VISIBLE);
        mSendingAnimImg.setAnimation(mLoadingAnimation);
        mLoadingAnimation.startNow();
        mQueryBtLayout.setVisibility(View.INVISIBLE);
        mTipTextView.setVisibility(View.INVISIBLE);
    }

    /**
     * Success prompts the user to check the unit and shows the answer buttons; failure restores
     * prev/next navigation. Both paths cancel the 5 s timeout, re-enable the button and stop the
     * spinner.
     */
    private void stopSendingAnim(boolean isSuccess) {
        mIsSendingMatchCode = false;
        if (isSuccess) {
            mTipTextView.setText(getString(R.string.ir_query_open));
            mQueryBtLayout.setVisibility(View.VISIBLE);
            mNextMatchCodeBt.setVisibility(View.INVISIBLE);
            mPreMatchCodeBt.setVisibility(View.INVISIBLE);
        } else {
            changePreNextImgVisibility();
            mTipTextView.setText(getString(R.string.ir_tip_send_fail));
            mQueryBtLayout.setVisibility(View.INVISIBLE);
        }

        mHandler.removeCallbacks(mTimeoutRunnable);
        mSendMatchCodeBt.setEnabled(true);

        mLoadingAnimation.cancel();
        mSendingAnimImg.clearAnimation();
        mSendingAnimImg.setVisibility(View.INVISIBLE);
        mTipTextView.setVisibility(View.VISIBLE);
    }

    // 查询匹配码
    private void queryData() {
        // Shows the loading view inside the exception layout and hides the main view until
        // stopQueryData runs.
        AnimatorUtil.startGPlusLoadingAnimator(mLoadingLayout);
        mLoadFailLayout.setVisibility(View.GONE);
        mMainLayout.setVisibility(View.GONE);
        mExceptionLayout.setVisibility(View.VISIBLE);
        mLoadingLayout.setVisibility(View.VISIBLE);
        // The brand id falls back to -1 when the extra is missing.
        int airConditionBrandId = getIntent().getIntExtra("airConditionBrandId", -1);
        MachtalkSDK.getRequestManager().getIRMatchCodeList("7", String.valueOf(airConditionBrandId),
                "1", "1", IRDeviceGlobal.sIRDeviceIdForSelfMatch);
    }

    // 查询匹配码结束
    private void stopQueryData(JSONObject json) {
        // A null json means the request failed. Both failure shapes end on the retry view, whose
        // click calls queryData again.
        AnimatorUtil.stopGPlusLoadingAnimator(mLoadingLayout);
        if (json != null) {
            // Without an rs array, the retry view is shown in place of the loading view.
            mYKMatchControlJsonArray = json.optJSONArray("rs");
            if (mYKMatchControlJsonArray == null) {
                Log.e(TAG, "stopQueryData no match code item");
                mLoadingLayout.setVisibility(View.GONE);
                mLoadFailLayout.setVisibility(View.VISIBLE);
                return;
            }
            // The prev/next buttons start hidden, since nothing has been tried yet.
            mExceptionLayout.setVisibility(View.GONE);
            mMainLayout.setVisibility(View.VISIBLE);
            mNextMatchCodeBt.setVisibility(View.INVISIBLE);
            mPreMatchCodeBt.setVisibility(View.INVISIBLE);
        } else {
            mMainLayout.setVisibility(View.GONE);
            mLoadingLayout.setVisibility(View.GONE);
            mExceptionLayout.setVisibility(View.VISIBLE);
            mLoadFailLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 上一条
     *
     * @param view
     */
    public void preMatchCode(View view) {
        // There is no bounds check here; changePreNextImgVisibility hides this button at position
        // 1.
        --mCurrentSentIndex;
        changePreNextImgVisibility();
        mSendMatchCodeTextView.setText(getString(R.string.ir_switch,
                String.valueOf(mCurrentSentIndex)));
        mQueryBtLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * 下一条
     *
     * @param view
     */
    public void nextMatchCode(View view) {
        // There is no bounds check here either; the next button is hidden once the index reaches
        // mMatchedCount, which keeps navigation within tried positions.
        ++mCurrentSentIndex;
        changePreNextImgVisibility();
        mSendMatchCodeTextView.setText(getString(R.string.ir_switch,
                String.valueOf(mCurrentSentIndex)));
        mQueryBtLayout.setVisibility(View.INVISIBLE);
    }

    private void matchLibrarySuccess() {
        // The rid bound before, cached under "ir_rcid_" plus the device id.
        String lastrcid = CacheManager.getString("ir_rcid_" + mDeviceId, null);
        // Timer tasks are removed when the rid changes and the device already had a code: either a
        // cached rid, or a self id other than the NONE value, and a null self id also counts.
        // Example: a first match with no cached rid and a self id equal to NONE keeps the timers.
        if (!mCurrentRcid.equals(lastrcid)) {
            if (lastrcid != null || !Constant.IR_KTB_AID_VALUE.CURRENT_SELF_ID_NONE.getValue()
                    .equals(mLatestSelfLibId)) {
                MachtalkSDK.getRequestManager().removeDeviceTimerTasks(mDeviceId);
            }
        }
        // Then the new rid is cached and mapped, IR_CODE_LIB_MATCH_SUCCESS is broadcast, and both
        // cached infrared code lists for the device are dropped.
        IRDeviceGlobal.sIsIRLibDownloading = false;
        CacheManager.addCache(new String[] {"ir_rcid_" + mDeviceId},
                new String[] {mCurrentRcid});
        IRDeviceGlobal.sDeviceRidMap.put(mDeviceId, mCurrentRcid);
        BaseHandler.sendMsg(ID.IR_CODE_LIB_MATCH_SUCCESS);
        CacheManager.remove("infraredCodeList_" + mDeviceId);
        CacheManager.remove("infraredCodeList_" + mDeviceId + "EN");

    }

    /**
     * Keeps the current position so the user can resend it; the answer buttons stay hidden until a
     * new send succeeds.
     */
    private void downLoadDetailLibraryFail() {
        changePreNextImgVisibility();
        mTipTextView.setText(getString(R.string.ir_tip_download_fail));
        mSendMatchCodeTextView.setText(getString(R.string.ir_switch,
                String.valueOf(mCurrentSentIndex)));
        mQueryBtLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Example: with mMatchedCount 3, index 2 shows both buttons, index 3 shows only previous and
     * index 1 shows only next. With mMatchedCount 1 neither shows.
     */
    private void changePreNextImgVisibility() {
        if (mMatchedCount <= 1) {
            mNextMatchCodeBt.setVisibility(View.INVISIBLE);
            mPreMatchCodeBt.setVisibility(View.INVISIBLE);
        } else {
            if (mCurrentSentIndex < mMatchedCount) {
                mNextMatchCodeBt.setVisibility(View.VISIBLE);
            } else {
                mNextMatchCodeBt.setVisibility(View.INVISIBLE);
            }

            if (mCurrentSentIndex > 1) {
                mPreMatchCodeBt.setVisibility(View.VISIBLE);
            } else {
                mPreMatchCodeBt.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Each call builds a fresh dialog and keeps only the newest reference.
     */
    private void showProcessDialog(String msg) {
        mProcessDialog = DialogUtil.getProcessDialog(this);
        mProcessDialog.setTitle(msg);
        mProcessDialog.show();
    }

    /**
     * Nulls the field, so a second call, for example from the timeout after a late reply, does
     * nothing.
     */
    private void closeProcessDialog() {
        if (mProcessDialog != null) {
            mProcessDialog.dismiss();
            mProcessDialog = null;
        }
    }
}
