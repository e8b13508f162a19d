/*
 * Builds a "query" request for one device and turns the reply into UI messages posted through
 * MsgHandler. The constructor looks up the device and addresses the request to it. For a
 * sub-device it addresses the parent instead and puts the device's own id in sid. getDevice later
 * uses to and sid to find the same device again. onSuccess converts the legacy reply shape that
 * old devices send off WAN into the "as" form, then posts codes 2004 and 2061. A reply without
 * "as", a failure or a timeout marks the device as query-failed and posts 2009 or 2010.
 */
package com.ixritec.machtalk.manager.message.device;

import android.text.TextUtils;

import com.ixritec.machtalk.bean.export.Device;
import com.ixritec.machtalk.manager.DeviceManagerImpl;
import com.ixritec.machtalk.manager.message.BusinessMessage;
import com.ixritec.machtalk.service.MsgHandler;
import com.ixritec.machtalk.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryDeviceMessage extends BusinessMessage {
    private static final String TAG = QueryDeviceMessage.class.getSimpleName();
    private Device device = null;

    public QueryDeviceMessage(String did) {
        this.cmd = "query";
        this.needResend = true;
        // If the id is unknown, this constructor leaves to and sid at their inherited values.
        this.device = DeviceManagerImpl.instance().getDevice(did);
        if (this.device != null) {
            if (this.device.isSubDevice()) {
                this.to = this.device.getPid();
                this.sid = this.device.getDid();
            } else {
                this.to = this.device.getDid();
            }
        }
    }

    @Override
    protected void onSuccess(JSONObject result) throws JSONException {
        Device mDevice = getDevice();
        if (mDevice != null) {
            this.isWan = result.optInt("wan", 0) == 1;
            // Only old devices whose reply has "wan" missing or not 1 are converted. For example,
            // values [{"dvid":"1","value":"on"}] becomes as {"1":"on"}.
            if (mDevice.isOld() && !isWan && result.has("values")) {
                JSONObject as = new JSONObject();
                JSONArray array = result.getJSONArray("values");
                for (int i = 0, length = array.length(); i < length; i++) {
                    JSONObject dvidPair = (JSONObject) array.get(i);
                    String dvid = dvidPair.getString("dvid");
                    String value = dvidPair.getString("value");
                    as.put(dvid, value);
                }
                result.remove("values");
                result.put("as", as);
                if (result.has("acts")) {
                    JSONObject acts = result.getJSONObject("acts");
                    // Renames actsid to did and leftTime to left; optString turns a missing key
                    // into an empty string instead of an exception.
                    acts.put("did", acts.optString("actsid"));
                    acts.put("left", acts.optString("leftTime"));
                    acts.remove("actsid");
                    acts.remove("leftTime");
                }
                String fids = result.optString("fids");
                if (!TextUtils.isEmpty(fids)) {
                    // The comma list is wrapped in brackets and parsed as JSON, so "3,7" becomes
                    // the array [3,7].
                    String[] fidsArray = fids.split(",");
                    StringBuilder jsonArrayStr = new StringBuilder();
                    jsonArrayStr.append("[");
                    for (int i = 0; i < fidsArray.length; i++) {
                        jsonArrayStr.append(fidsArray[i]);
                        if (i < fidsArray.length - 1) {
                            jsonArrayStr.append(",");
                        }
                    }
                    jsonArrayStr.append("]");
                    JSONArray fidsJsonArray = new JSONArray(jsonArrayStr.toString());
                    result.put("fids", fidsJsonArray);
                }
            }
            // Only a reply that carries "as", whether native or converted, counts as valid; 2004
            // is posted before 2061, which carries the full reply text.
            if (result.has("as")) {
                MsgHandler.sendMsg(2004);
                MsgHandler.sendMsg(2061, result.toString());
            } else {
                Log.e(TAG, "无效的查询结果返回.");
                mDevice.setQueryFailed(true);
                MsgHandler.sendMsg(2009);
            }
        }
    }

    @Override
    protected void onFail() {
        Device mDevice = getDevice();
        if (mDevice != null) {
            mDevice.setQueryFailed(true);
        }
        MsgHandler.sendMsg(2009);
    }

    @Override
    public void timeout() {
        // Reports failure only once sendCount has dropped below 1; earlier timeouts post nothing.
        if (sendCount < 1) {
            if (device != null) {
                device.setQueryFailed(true);
            }
            MsgHandler.sendMsg(2010);
        }
    }

    private Device getDevice() {
        // sid is preferred over to, so a sub-device resolves to itself rather than to its parent.
        String deviceId = to;
        Device mDevice = null;
        if (sid != null) {
            deviceId = sid;
        }
        if (deviceId != null) {
            mDevice = DeviceManagerImpl.instance().getDevice(deviceId);
        }
        return mDevice;
    }

}
