/*
 * Runs the automatic infrared code match for one device: on resume it sends attribute "16" value
 * "1", then reacts to device status messages. A non-zero, non-empty attribute "25" value starts a
 * one-second progress tick capped at 120 and a request for the self-matched code list. The list
 * handler caches the array for the current language and sends its first codeId as attribute "24".
 * After that, attribute "16" reporting "3" or "4" ends in success or failure. A timeout, a failed
 * list request or a first entry without codeId ends in failure, while an empty "25" value or no
 * usable list leads to another library screen. mIsQueryMatch is the shared state that gates every
 * handler, the back key and the resume and stop hooks.
 */
package com.garrevan.garrevan.view;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import com.garrevan.base.core.BaseHandler;
import com.garrevan.base.define.ID;
import com.garrevan.base.domain.Device;
import com.garrevan.base.domain.Msg;
import com.garrevan.base.manager.CacheManager;
import com.garrevan.base.util.DataUtil;
import com.garrevan.base.util.Global;
import com.garrevan.base.util.IRDeviceGlobal;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.NetworkUtil;
import com.garrevan.base.util.Util;
import com.garrevan.baseapp.R;
import com.garrevan.view.util.ViewUtil;
import com.garrevan.garrevan.adapter.Actions;
import com.garrevan.garrevan.service.DeviceManager;
import com.ixritec.machtalk.MachtalkSDK;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceTypeSmartMatchActivity extends BaseActivity {

    /**
     * Declared in flow order. NONE and START_IR let onResume reopen IR mode, DOWNLOADING_LIST and
     * RECEIVED_LIST block the back key, and DOWNLOADING_LIST and TIMEOUT make a failed result
     * close IR mode.
     */
    enum MatchStatus { NONE, START_IR, DOWNLOADING_LIST, RECEIVED_LIST, FINISHED, TIMEOUT }

    private String mDeviceId;

    /**
     * Seconds counted by mUpdateProgressTask, doubling as the progress value and compared against
     * MATCH_TIMEOUT.
     */
    private int mUpdateCount = 0;

    private MatchStatus mIsQueryMatch = MatchStatus.NONE;

    /**
     * Set when an "ir_rcid_" cache entry exists while the list is handled, so that a successful
     * match also asks the server to remove the device's timer tasks.
     */
    private boolean mNeedRemoveTimerTasks = false;

    /**
     * Set only when the device is neither cloud-online nor LAN-online; onDeviceOnline resends the
     * IR mode command only in that case.
     */
    private boolean mIsDeviceOffline = false;

    private Handler mUpdateHandler = new Handler();

    // 最长两分钟超时，时间到就提示无法匹配
    private static final int MATCH_TIMEOUT = 120;

    /**
     * Reposts itself every 1000 ms while the count is below 120, so the bar fills in about 120
     * seconds. The run that finds the count at 120 stops reposting and reports failure.
     */
    private Runnable mUpdateProgressTask = new Runnable() {
        @Override
        public void run() {
            try {
                // 未超时则每秒更新进度，超时则进入匹配结果界面
                if (mUpdateCount < MATCH_TIMEOUT) {
                    mUpdateCount++;
                    mUpdateHandler.postDelayed(this, 1000);
                    mMatchProgress.setProgress(mUpdateCount);
                } else {
                    // TIMEOUT is set before the call so toMatchResultActivity takes its branch
                    // that closes IR mode.
                    mIsQueryMatch = MatchStatus.TIMEOUT;
                    toMatchResultActivity(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private View mInstructionLayout;

    private View mMatchProgressLayout;

    private ProgressBar mMatchProgress;

    private String language;

    @Override
    protected void handleMsg(Message msg) {
        switch (msg.what) {
        case ID.DEVICE_ONLINE:
            onDeviceOnline(msg);
            break;

        case ID.DEVICE_OFFLINE:
            onDeviceOffline(msg);
            break;

        case ID.MATCH_DEVICE_STATUS:
            onMatchDeviceStatus(msg);
            break;

        case ID.MSG_IR_GET_SELF_MATCHED_LIST_SUCCESS:
            onIRGetSelfMatchedList(msg, true);
            break;

        case ID.MSG_IR_GET_SELF_MATCHED_LIST_FAILED:
            onIRGetSelfMatchedList(msg, false);
            break;

        case ID.MSG_NOTIFY:
            onNotify(msg);
            break;

        default:
            break;
        }
    }

    /**
     * Reopens IR mode when this device comes back online after going fully offline during
     * START_IR, since the device may have lost the earlier "16"="1" command.
     */
    protected void onDeviceOnline(Message msg) {
        if (mDeviceId != null && mDeviceId.equals(msg.obj)) {
            if (mIsQueryMatch == MatchStatus.START_IR && mIsDeviceOffline) {
                openIRMode();
            }
        }
    }

    protected void onDeviceOffline(Message msg) {
        if (mDeviceId != null && mDeviceId.equals(msg.obj)) {
            Device device = DeviceManager.instance().getDevice(mDeviceId);
            if (device != null) {
                mIsDeviceOffline = !device.isOnline() && !device.isLanOnline();
            }
        }
    }

    /**
     * A success whose payload is not a JSONObject is ignored, which leaves the progress tick to
     * end in a timeout.
     */
    protected void onIRGetSelfMatchedList(Message msg, boolean isSuccess) {
        if (isSuccess) {
            if (msg.obj instanceof JSONObject) {
                handleSelfMatchedList((JSONObject) msg.obj);
            }
        } else {
            toMatchResultActivity(false);
        }
    }

    /**
     * Acts only for a 16A socket type device and only on messages that carry both "aid" and
     * "value". Aid "16" ends the match once the list has been applied, and aid "25" during
     * START_IR delivers the parameter used to fetch the list. Values other than those checked are
     * ignored.
     */
    protected void onMatchDeviceStatus(Message msg) {
        if (msg.obj != null && msg.obj instanceof JSONObject) {
            JSONObject jsonObj = (JSONObject) msg.obj;
            if (jsonObj.has("aid") && jsonObj.has("value")) {
                try {
                    Device device = DeviceManager.instance().getDevice(mDeviceId);
                    if (device != null && ViewUtil.is16ASocketType(device)) {
                        if ("16".equals(jsonObj.optString("aid"))) {
                            if (mIsQueryMatch == MatchStatus.RECEIVED_LIST && "3".equals(jsonObj.getString("value"))) {
                                mIsQueryMatch = MatchStatus.FINISHED;
                                toMatchResultActivity(true);
                            } else if (mIsQueryMatch == MatchStatus.RECEIVED_LIST && "4".equals(jsonObj.getString("value"))) {
                                mIsQueryMatch = MatchStatus.FINISHED;
                                toMatchResultActivity(false);
                            }
                        } else if (mIsQueryMatch == MatchStatus.START_IR && "25".equals(jsonObj.optString("aid"))) {
                            String matchedParam = jsonObj.optString("value");

                            // 参数为"0"时继续等待下一个变化
                            if (!"0".equals(matchedParam)) {
                                if (!TextUtils.isEmpty(matchedParam)) {
                                    mIsQueryMatch = MatchStatus.DOWNLOADING_LIST;
                                    
                                    mInstructionLayout.setVisibility(View.GONE);
                                    mMatchProgressLayout.setVisibility(View.VISIBLE);

                                    // The bar restarts from 0 and the first tick runs one second
                                    // later; the list arrives later as a success or failed message
                                    // handled by onIRGetSelfMatchedList.
                                    mMatchProgress.setProgress(0);
                                    mUpdateHandler.postDelayed(mUpdateProgressTask, 1000);

                                    MachtalkSDK.getRequestManager().getIRDeviceSelfMatchedList(matchedParam);
                                }
                                // 若参数是空，进入其它品牌库
                                else {
                                    toMatchOtherIRLibrary();
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Looks up the stored message by id and, for an unbind or reset of this device, stops the tick
     * before finishing so it cannot fire on a closed screen.
     */
    protected void onNotify(Message msg) {
        // 设备被解绑或重置时关闭界面
        if (msg.obj instanceof String) {
            String msgId = (String) msg.obj;
            Msg officialMsg = DataUtil.getMsgWithId(msgId);
            if (officialMsg != null && mDeviceId.equals(officialMsg.getDeviceId())) {
                if ("unbind".equals(officialMsg.getOfficialId()) || "reset".equals(officialMsg.getOfficialId())) {
                    Log.i(TAG, "device has been deleted by host, request device list again");
                    mUpdateHandler.removeCallbacks(mUpdateProgressTask);
                    finish();
                }
            }
        }
    }

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_device_type_match_smart);
    }

    @Override
    protected void findViewById() {
        super.findViewById();

        mInstructionLayout = findViewById(R.id.instruction_layout);
        mMatchProgressLayout = findViewById(R.id.match_progress_layout);
        mMatchProgress = (ProgressBar) findViewById(R.id.match_progress);
    }

    @Override
    protected void processLogic() throws Exception {
        titleView.setText(R.string.match_aircondition_type);

        mDeviceId = getIntent().getStringExtra("deviceId");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // NONE on first display and START_IR after onStop closed IR mode both resend the command;
        // later states are left running.
        if (mIsQueryMatch == MatchStatus.NONE || mIsQueryMatch == MatchStatus.START_IR) {
            openIRMode();
        }

        // Read on each resume; handleSelfMatchedList picks the English list only when this equals
        // "en_US".
        language = Global.locale().toString();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // IR mode is closed on stop only while waiting for the parameter; once the list is
        // downloading, the device is left in IR mode.
        if (mIsQueryMatch == MatchStatus.START_IR) {
            closeIRMode();
        }
    }

    @Override
    public void back(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Leaving is refused while the list is downloading or being applied, so the device is not
        // left mid-match.
        if (mIsQueryMatch == MatchStatus.DOWNLOADING_LIST || mIsQueryMatch == MatchStatus.RECEIVED_LIST) {
            Util.showToast(R.string.tip_matching_device_type);
        } else {
            mUpdateHandler.removeCallbacks(mUpdateProgressTask);
            finish();
        }
    }

    /**
     * A failure in DOWNLOADING_LIST or TIMEOUT closes IR mode and resets to NONE; any other call,
     * such as a success or a failure from RECEIVED_LIST, queries the device status instead. It
     * then fills the bar, stops the tick, opens the result screen with this screen's deviceId and
     * launchFrom extras, and broadcasts the outcome. On success it also drops the cached rid for
     * the device.
     */
    private void toMatchResultActivity(boolean isSuccess) {
        if (!isSuccess && (mIsQueryMatch == MatchStatus.DOWNLOADING_LIST || mIsQueryMatch == MatchStatus.TIMEOUT)) {
            closeIRMode();
            mIsQueryMatch = MatchStatus.NONE;
        } else {
            MachtalkSDK.getMessageManager().queryDeviceStatus(mDeviceId);
        }

        mMatchProgress.setProgress(MATCH_TIMEOUT);
        mUpdateHandler.removeCallbacks(mUpdateProgressTask);

        Intent intent = Actions.getIntent("app_smart_match_result");
        intent.putExtra("matchResult", isSuccess ? "success" : "fail");
        intent.putExtra("deviceId", getIntent().getStringExtra("deviceId"));
        intent.putExtra("launchFrom", getIntent().getStringExtra("launchFrom"));
        startActivity(intent);

        if (isSuccess) {
            if (mNeedRemoveTimerTasks) {
                mNeedRemoveTimerTasks = false;
                MachtalkSDK.getRequestManager().removeDeviceTimerTasks(mDeviceId);
            }

            BaseHandler.sendMsg(ID.IR_CODE_LIB_MATCH_SUCCESS);

            IRDeviceGlobal.sDeviceRidMap.remove(mDeviceId);
            CacheManager.remove("ir_rcid_" + mDeviceId);
        } else {
            BaseHandler.sendMsg(ID.IR_CODE_LIB_MATCH_FAIL);
        }

        finish();
    }

    /**
     * Closes IR mode, stops the tick and hands the device to the other library's type list,
     * finishing this screen.
     */
    private void toMatchOtherIRLibrary() {
        closeIRMode();
        mIsQueryMatch = MatchStatus.NONE;

        mUpdateHandler.removeCallbacks(mUpdateProgressTask);

        Intent intent = Actions.getIntent("app_yaokan_device_type_list");
        intent.putExtra("deviceId", mDeviceId);
        startActivity(intent);

        finish();
    }

    /**
     * Sets the bar maximum to 120 so each one-second tick is one unit. Unlike closeIRMode, it
     * sends without checking whether the device is reachable.
     */
    private void openIRMode() {
        mMatchProgress.setMax(MATCH_TIMEOUT);

        mIsQueryMatch = MatchStatus.START_IR;
        MachtalkSDK.getMessageManager().operateDevice(mDeviceId, "16", "1");
    }

    /**
     * Sends "16"="0" only when deviceState reports the device online (cloud or LAN) and the
     * network available.
     */
    private void closeIRMode() {
        if (deviceState())
            MachtalkSDK.getMessageManager().operateDevice(mDeviceId, "16", "0");
    }

    private boolean deviceState() {
        Device device = DeviceManager.instance().getDevice(mDeviceId);
        if (device != null && (device.isOnline() || device.isLanOnline()) && NetworkUtil.isNetworkAvailable(this)) {
            return true;
        }
        return false;
    }

    /**
     * Parses the list, falling back once to quote replacement, and takes the "en" array when
     * language is "en_US", otherwise the "cn" array. Example: for "en_US" and
     * {"en":[{"codeId":"a1"}]}, the array is cached under "infraredCodeList_<id>EN" and "a1" is
     * sent as attribute "24" if the device is reachable. The screen then waits for attribute "16".
     * If the device is unreachable, isGetResponse is still set, so only the timeout ends the wait.
     */
    private void handleSelfMatchedList(JSONObject matchedListObj) {
        String valueStr = matchedListObj.toString();
        JSONArray arrayEn = null, arrayCn = null;
        JSONObject jsonObject = null;

        try {
            if (valueStr != null && !valueStr.isEmpty()) {
                // Only when the text does not parse as is, single quotes become double quotes, so
                // values quoted with ' parse as JSON strings.
                try {
                    jsonObject = new JSONObject(valueStr);
                } catch (JSONException e) {
                    valueStr = valueStr.replaceAll("'", "\"");
                    jsonObject = new JSONObject(valueStr);
                }

                Log.i("DeviceTypeSmartMatchActivity", "valueStr="+valueStr);
            }

            boolean isGetResponse = false;
            boolean toThirdLibrary = true;

            // Set before branching so that aid "16" results are accepted afterwards, and so that a
            // failure from here queries status instead of closing IR mode.
            mIsQueryMatch = MatchStatus.RECEIVED_LIST;

            if (jsonObject != null) {
                if (jsonObject.has("en")) {
                    arrayEn = jsonObject.getJSONArray("en");
                }

                if (jsonObject.has("cn")) {
                    arrayCn = jsonObject.getJSONArray("cn");
                }
            }

            String savedRid = CacheManager.getString("ir_rcid_" + mDeviceId, null);
            if (savedRid != null) {
                mNeedRemoveTimerTasks = true;
            }
            // language is set in onResume, which runs before any list message can arrive.
            if (language.equals("en_US")) {
                // 如果是英文,获取英文名称的数据
                if (arrayEn != null && arrayEn.length() != 0) {
                    toThirdLibrary = false;
                    CacheManager
                            .addCache(
                                    new String[]{"infraredCodeList_" + mDeviceId + "EN"},
                                    new String[]{arrayEn.toString()});
                    // 将第一个编码下发给设备
                    JSONObject obj = arrayEn.getJSONObject(0);
                    if (obj.has("codeId")) {
                        String codeId = obj.getString("codeId");

                        if (deviceState()) {
                            IRDeviceGlobal.sSelfLibId = codeId;
                            MachtalkSDK.getMessageManager().operateDevice(mDeviceId, "24", codeId);
                        }

                        isGetResponse = true;
                    }
                    Log.i("DeviceTypeSmartMatchActivity", "irList="+arrayEn.toString());
                }
            } else {
                // 如果是中文，获取中文名称的数据
                if (arrayCn != null && arrayCn.length() != 0) {
                    toThirdLibrary = false;
                    CacheManager
                            .addCache(
                                    new String[]{"infraredCodeList_" + mDeviceId},
                                    new String[]{arrayCn.toString()});
                    // 将第一个编码下发给设备
                    JSONObject obj = arrayCn.getJSONObject(0);
                    if (obj.has("codeId")) {
                        String codeId = obj.getString("codeId");

                        if (deviceState()) {
                            IRDeviceGlobal.sSelfLibId = codeId;
                            MachtalkSDK.getMessageManager().operateDevice(mDeviceId, "24", codeId);
                        }

                        isGetResponse = true;
                    }
                    Log.i("DeviceTypeSmartMatchActivity", "irList="+arrayCn.toString());
                }
            }

            // 如果没有发现自有库
            if (toThirdLibrary) {
                toMatchOtherIRLibrary();
            }
            // 列表中没有可下发的编码，进入匹配失败界面
            else if (!isGetResponse) {
                toMatchResultActivity(false);
            }
        } catch (JSONException e) {
            // A non-array "en" or "cn", a first entry that is not an object, or text that fails
            // both parse attempts lands here. The state stays RECEIVED_LIST and the tick keeps
            // running until the timeout reports failure.
            Log.e(TAG, "get self matched list error:" + e.getMessage());
            e.printStackTrace();
        }
    }
}
