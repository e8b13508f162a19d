/*
 * Upgrade notice for a device. handle takes an incoming notice and finds the source device,
 * skipping it if it is unknown or already upgrading. Otherwise it copies the version, type, cancel
 * flag, info and timestamp into fields for display. getJson then builds an upgrade command back to
 * that same device, asking it to move to newVersion with the stored otaType.
 */
package com.ixritec.machtalk.manager.message.channel;

import android.text.TextUtils;

import com.ixritec.machtalk.bean.export.Device;
import com.ixritec.machtalk.manager.DeviceManagerImpl;
import com.ixritec.machtalk.manager.message.BusinessMessage;
import com.ixritec.machtalk.util.Log;
import com.ixritec.machtalk.util.Util;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateMessage extends BusinessMessage implements Serializable {
    private static final long serialVersionUID = -1L;
    public static final String TAG = UpdateMessage.class.getSimpleName();
    /**
     * These private from and time fields hide the inherited ones of the same names. handle,
     * getJson, the getters and the setters all work on these copies, not on the field that
     * BusinessMessage.reset stamps.
     */
    private String from;
    private String version = null;
    private String newVersion = null;
    private int cancel = 1;
    private String info = null;
    private String name;
    private int otaType;
    private int style;
    private long time;

    /**
     * With report false no style is set, and it stays 0.
     */
    public UpdateMessage(boolean report) {
        if (report) {
            style = 9015;
        }
    }

    public UpdateMessage() {
        style = 9016;
    }

    @Override
    public boolean handle(JSONObject json) throws JSONException {
        boolean result = false;
        // The source id is taken from from, then did, then sid, and the first non-empty one wins;
        // optString yields an empty string for a missing key.
        from = json.optString("from");
        if (TextUtils.isEmpty(from)) {
            from = json.optString("did");
        }
        if (TextUtils.isEmpty(from)) {
            from = json.optString("sid");
        }
        if (TextUtils.isEmpty(from)) {
            Log.e(TAG, "升级通知消息缺少来源信息.");
        } else {
            Device d = DeviceManagerImpl.instance().getDevice(from);
            // Index 1 of the stored status array is the status, as UpdateProgressMessage writes
            // it.
            JSONArray otaStatus = d != null ? d.getOtaStatus() : null;
            // 状态2或6表示设备正在升级
            if (d == null || (otaStatus != null && (otaStatus.optInt(1) == 2 || otaStatus.optInt(1) == 6))) {
                Log.e(TAG, "无效的设备或者设备正在升级中");
            } else {
                name = d.getName();
                otaType = json.optInt("otaType");
                version = json.optString("ver");
                // optInt gives 0 when cancel is absent, which replaces the default of 1.
                cancel = json.optInt("cancel");
                newVersion = json.optString("newVer");
                info = json.optString("info");
                String ts = json.optString("ts");
                // ts is parsed only when it is present and not the text "null". A non-numeric
                // value makes parseLong throw NumberFormatException after the other fields are
                // already set.
                if (!TextUtils.isEmpty(ts) && !"null".equals(ts)) {
                    time = Long.parseLong(json.getString("ts"));
                }
                result = true;
            }
        }
        return result;
    }

    @Override
    public String getJson() {
        // The notice's source becomes the target. For example, from "d1", otaType 2 and newVersion
        // "1.1" give cmd "upgrade", to "d1", type 2 and ver "1.1", plus this message's mid.
        String data = Util.getJsonString(
                new String[]{"cmd", "to", "type", "mid", "ver"},
                new Object[]{"upgrade", from, otaType, mid,
                        newVersion});
        return data;
    }

    public int getStyle() {
        return style;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public int getOtaType() {
        return otaType;
    }

    public String getVersion() {
        return version;
    }

    public String getNewVersion() {
        return newVersion;
    }

    public void setNewVersion(String newVersion) {
        this.newVersion = newVersion;
    }

    public int getCancel() {
        return cancel;
    }

    public String getInfo() {
        return info;
    }

    @Override
    public long getTime() {
        return time;
    }

    @Override
    public void setFrom(String from) {
        this.from = from;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public void setOtaType(int otaType) {
        this.otaType = otaType;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setCancel(int cancel) {
        this.cancel = cancel;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    @Override
    public void setTime(long time) {
        this.time = time;
    }


    public String getTimeStr() {
        // time holds seconds, so it is multiplied by 1000 for Date's milliseconds and formatted in
        // the default time zone.
        Date date = new Date(time * 1000);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return simpleDateFormat.format(date);
    }

    @Override
    public void timeout() {

    }

    @Override
    public String getFrom() {
        return from;
    }

}
