/*
 * Collects attribute values for one device as a JSON array, with each entry holding an attribute
 * id, a string value and a timestamp, alongside a gid and a device id. setDeviceAttr returns the
 * same instance so calls can be chained, and getData hands out the live array.
 */
package com.ixritec.machtalk.bean.export;

import com.ixritec.machtalk.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Description: 用于设置属性值，数组传参
 */
public class DeviceAttrPostParam {

    private String gid;
    private String deviceId;
    private JSONArray data;

    public DeviceAttrPostParam() {
        data = new JSONArray();
    }

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * Each call appends an entry, so repeating an attrId adds a second entry instead of replacing
     * the first. A null ts is stamped with the current epoch milliseconds, and any exception is
     * logged and the entry is skipped.
     */
    public DeviceAttrPostParam setDeviceAttr(int attrId, String value, Long ts) {
        JSONObject object = new JSONObject();
        try {
            object.put("aid", attrId);
            object.put("value", value);
            if (ts == null) {
                object.put("ts", System.currentTimeMillis());
            } else {
                object.put("ts", ts.longValue());
            }
            data.put(object);
        } catch(Exception err) {
            Log.e("DeviceAttrPostParam", "setDeviceAttr error:" + err.getMessage());
        }

        return this;
    }

    public JSONArray getData() {
        return data;
    }
}
