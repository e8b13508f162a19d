/*
 * Write command (opt) that sets data points on a device, plus handling of the data reports that
 * come back. The constructor resolves the target once: a sub-device is addressed through its
 * parent, with its own id in sid. getJson pairs dvids with values, using the single dvid/value
 * form for old devices online on the LAN and an as object otherwise. onSuccess normalises reports
 * into an as object and sends them to MsgHandler with code 2061, unless a server copy arrives for
 * a device that is online on the LAN.
 */
package com.ixritec.machtalk.manager.message.device;

import com.ixritec.machtalk.bean.export.Device;
import com.ixritec.machtalk.manager.DeviceManagerImpl;
import com.ixritec.machtalk.manager.message.BusinessMessage;
import com.ixritec.machtalk.service.MsgHandler;
import com.ixritec.machtalk.util.Log;
import com.ixritec.machtalk.util.MachtalkSDKGlobal;
import com.ixritec.machtalk.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostMessage extends BusinessMessage {
    private static final String TAG = PostMessage.class.getSimpleName();
    private String[] dvids = null;
    private String[] values = null;

    private String dvidStr = null;
    private String valueStr = null;

    private String deviceId = null;

    private Device current = null;

    public PostMessage(String did) {
        mid = MachtalkSDKGlobal.nid() + (int) (Math.random() * 100);
        cmd = "opt";
        // If the device is unknown, to, sid, deviceId and current all stay null.
        current = DeviceManagerImpl.instance().getDevice(did);
        if (current != null) {
            if (current.isSubDevice()) {
                to = current.getPid();
                sid = current.getDid();
            } else {
                to = current.getDid();
            }
            deviceId = current.getDid();
        }

    }

    @Override
    protected void onSuccess(JSONObject data) throws JSONException {
        // A sid in the report names the sub-device and takes precedence over from.
        deviceId = data.optString("from");
        if (data.has("sid"))
            deviceId = data.getString("sid");
        Device device = DeviceManagerImpl.instance().getDevice(deviceId);
        if (device != null) {
            // 旧设备在局域网内上报的是values数组，转换为as对象
            if (device.isOld() && !this.isWan && data.has("values")) {
                JSONObject as = new JSONObject();
                JSONArray array = data.getJSONArray("values");
                for (int i = 0; i < array.length(); i++) {
                    // For example, values [{"dvid":"1","value":"0"}] becomes as {"1":"0"}. Each
                    // element must be an object with dvid and value keys, or a JSON exception is
                    // thrown.
                    JSONObject dvidPair = (JSONObject) array.get(i);
                    String dvid = dvidPair.getString("dvid");
                    String value = dvidPair.getString("value");
                    as.put(dvid, value);
                }
                data.remove("values");
                data.put("as", as);
            }
            if (data.has("as") || data.has("asc")) {
                if (device.isLanOnline() && isWan) {
                    Log.i(TAG, "消息来自服务器，但是当前设备在局域网上线，忽略该消息！");
                } else {
                    MsgHandler.sendMsg(2061, data.toString());
                }
            } else {
                onFail();
                Log.e(TAG, "设备上报数据格式错误");
            }
        }
    }

    @Override
    protected void onFail() {
        DeviceManagerImpl.instance().getDevice(deviceId);
    }

    @Override
    public void timeout() {
        DeviceManagerImpl.instance().getDevice(deviceId);
    }

    @Override
    public String getJson() {
        String data = null;
        // Null arrays or arrays of different lengths give a null result, so the dvids and values
        // must both be set first.
        if (dvids != null && values != null && dvids.length == values.length) {
            if (current != null && current.isOld() && current.isLanOnline()) {
                data = Util.getJsonString(
                        new String[]{"to", "cmd", "mid", "dvid", "value"},
                        new Object[]{to, cmd, mid, dvids[0],
                                values[0]});
            } else {
                try {
                    JSONObject as = new JSONObject();
                    for (int i = 0; i < dvids.length; i++) {
                        // A repeated dvid keeps only its last value, since put replaces the key.
                        as.put(dvids[i], values[i]);

                    }
                    data = Util.getJsonString(new String[]{"to", "sid", "cmd",
                                    "mid", "as"},
                            new Object[]{to, sid, cmd, mid, as});
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return data;
    }

    public void setDvids(String[] dvids) {
        this.dvids = dvids;
    }

    public String[] getValues() {
        return values;
    }

    public void setValues(String[] values) {
        this.values = values;
    }

    public String getDvidStr() {
        return dvidStr;
    }

    public void setDvidStr(String dvidStr) {
        this.dvidStr = dvidStr;
        if (dvidStr != null)
            this.dvids = dvidStr.split(",");
    }

    public String getValueStr() {
        return valueStr;
    }

    public void setValueStr(String valueStr) {
        this.valueStr = valueStr;
        if (valueStr != null)
            this.values = valueStr.split(",", dvids == null ? 0 : dvids.length);
    }

    public String getDeviceId() {
        return deviceId;
    }
}
