/*
 * Keeps the in-memory device records in step with online/offline notices and JSON status messages,
 * and pushes each change to the views and to the message handler. Full status goes through
 * setStatus. It first rewrites old-protocol fields, then handles gateway sub-devices listed in
 * "devs", then stores and shows the device's own state through dealDevice. Partial status goes
 * through updateStatus, which merges changed values into the stored status. The online and offline
 * methods flip separate WAN and LAN flags on the shared Device objects from DeviceManager, and
 * send a message only when a flag actually changes.
 */
package com.garrevan.garrevan.adapter;

import android.text.TextUtils;

import com.garrevan.base.FaultInfo;
import com.garrevan.base.core.BaseHandler;
import com.garrevan.base.define.ID;
import com.garrevan.base.domain.Device;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.Util;
import com.garrevan.view.service.ViewManager;
import com.garrevan.view.util.ActionUtil;
import com.garrevan.view.util.ViewUtil;
import com.garrevan.garrevan.service.DeviceManager;
import com.garrevan.garrevan.util.DeviceUtil;
import com.garrevan.garrevan.util.FaultUtil;
import com.garrevan.garrevan.util.LogoutUtil;
import com.ixritec.machtalk.MachtalkSDK;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备上下线及状态消息的处理, 将结果更新到视图.
 */
public class XmlViewAdapter {
    private static final String TAG = XmlViewAdapter.class.getSimpleName();

    /**
     * 所有设备外网离线通知
     */
    public static void devicesOffline() {
        // Only the WAN flag is cleared here, so devices still reachable on the LAN keep their LAN
        // state and their actions.
        List<Device> deviceList = DeviceManager.instance().getDeviceList();
        for(Device device : deviceList) {
            setDeviceOffline(device, true);
        }
        // Runs once after the whole loop, with null instead of a device id.
        LogoutUtil.onlyLanOnlineChange(null);
    }

    /**
     * 所有设备外网和局域网离线通知
     */
    public static void allDevicesOffline() {
        // Unlike devicesOffline, this clears both flags for every device and does not call
        // LogoutUtil afterwards.
        List<Device> deviceList = DeviceManager.instance().getDeviceList();
        for(Device device : deviceList) {
            setDeviceOffline(device,true);
            setDeviceOffline(device,false);
        }
    }

    /**
     * 处理单个设备离线通知
     * @param device 设备信息
     * @param isWan 是否为外网离线
     */
    public static void setDeviceOffline(Device device, boolean isWan) {
        // beacon 设备不处理离线
        if (device != null && DeviceUtil.isBeacon(device.getId())) {
            // Beacon devices keep whatever online flags they had and skip the action clearing and
            // the deviceOnlineChange call below.
            return;
        }
        if (device != null) {
            // Each branch acts only if its flag was set, so a repeated offline notice sends no
            // second DEVICE_OFFLINE message.
            if (isWan) {
                // 之前是在线的设备才发送离线通知
                if(device.isOnline()){
                    device.setOnline(false);
                    BaseHandler.sendMsg(ID.DEVICE_OFFLINE, device.getId());
                    Log.i(TAG, "Device [" + device + "] 在外网下线");

                    JSONArray otaStatus = device.getOtaStatus();
                    if(otaStatus != null) {
                        try {
                            Log.i(TAG,"set Device otaStatus status TYPE_NOT_IN_UPGRADE");
                            // Writes 0 at index 1 of the stored OTA array, which the log line
                            // names as the not-in-upgrade state.
                            otaStatus.put(1, 0);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                if (device.isLanOnline()) {
                    device.setLanOnline(false);
                    BaseHandler.sendMsg(ID.DEVICE_OFFLINE, device.getId());
                    ActionUtil.deviceLanChange(device.getId(), false);
                    Log.i(TAG, "Device [" + device + "] 在局域网下线");
                }
            }
            // Actions are cleared only once both links are down; a WAN drop while the LAN is still
            // up keeps them.
            if (!device.isOnline() && !device.isLanOnline()) {
                // 如果不在内网,不在外网,则清除数据
                ViewManager.clearAction(device);
            }
            // Called whenever the device is found and is not a beacon, even if neither flag
            // changed.
            ActionUtil.deviceOnlineChange(device);
        }
    }

    /**
     * 设备局域网或者广域网上线，已在线时不重复处理
     */
    public static void setDeviceOnline(String did, boolean isWan){
        // An id with no known device is ignored without any message.
        Device device = DeviceManager.instance().getDevice(did);
        if(device != null){
            if (isWan) {
                if (!device.isOnline()) {
                    device.setOnline(true);
                    BaseHandler.sendMsg(ID.DEVICE_ONLINE, did);
                    // 查询单个设备的状态
                    MachtalkSDK.getMessageManager().queryDeviceStatus(device.getId());
                    Log.i(TAG, "Device [" + did + "] 在外网上线");
                }
            } else {
                Log.e(TAG, "setDeviceOnline isLanOnline:"+device.isLanOnline());
                if (!device.isLanOnline()) {
                    // isOld is true only when the SDK reports 2 for the LAN check; compatProtcol
                    // relies on this flag to convert later LAN messages.
                    device.setIsOld(MachtalkSDK.getMessageManager().isDeviceLanOnline(device.getId()) == 2);
                    device.setLanOnline(true);
                    BaseHandler.sendMsg(ID.DEVICE_ONLINE, did);
                    // 查询单个设备的状态
                    MachtalkSDK.getMessageManager().queryDeviceStatus(device.getId());
                    ActionUtil.deviceLanChange(did,true);
                    Log.i(TAG, "Device [" + did + "] 在局域网上线");
                }
            }
            ActionUtil.deviceOnlineChange(device);
            LogoutUtil.onlyLanOnlineChange(device.getId());
        }
    }

    /**
     * 通知设备完整的状态
     */
    public static void setStatus(String did, String allStatus) throws JSONException {
        Device d = DeviceManager.instance().getDevice(did);
        if (d != null) {
            // Malformed text throws JSONException to the caller before anything is changed.
            JSONObject status = new JSONObject(allStatus);
            // Only a top-level device gets its own id as "from", and only when the message does
            // not already carry one.
            if (!d.isSubDevice() && !status.has("from")) {
                status.put("from", did);
            }
            // Must run before the "as" check below, because an old device on the LAN sends its
            // values as "values", and only this conversion produces "as".
            compatProtcol(d, status);
            // Sub-devices of a gateway are updated before the gateway itself.
            dealGateway(status);
            ActionUtil.closeDialog();
            // A reply without "as" marks the query as failed and leaves the stored status
            // unchanged.
            if (!status.has("as")) {
                Log.e(TAG, "无效的查询结果返回.");
                d.setQueryFailed(true);
                BaseHandler.sendMsg(ID.QUERY_DEVICE_FAIL);
            } else {
                dealDevice(d, status);
                BaseHandler.sendMsg(ID.QUERY_DEVICE);
            }
        }
    }

    private static void dealDevice(Device device, JSONObject json)
            throws JSONException {
        int wanFlag = json.optInt("wan", 0);
        boolean isWan = wanFlag == 1;
        // The text is captured before "acts" is removed and before the 3006 default is added, so
        // DEVICE_FAULT_CHANGE carries the message as received.
        String jsonStr = json.toString();
        device.setStatus(json);
        if (json.has("acts")) {
            JSONObject menuJson = json.getJSONObject("acts");
            ActionUtil.processMenuInfo(device, menuJson);
            json.remove("acts");
        }
        // Both callers check for "as" first, and getJSONObject throws rather than returning null
        // when the key is missing.
        JSONObject as = json.getJSONObject("as");
        if (as != null) {
            if (!as.has(String.valueOf(3006))) {
                // 未上报该状态时默认置为0
                as.put(String.valueOf(3006), "0");
            }
        }
        ViewManager.updateView(device, json);
        ViewManager.setContainerDeviceStatus(device, json);

        // OTA状态处理
        if(json.has("ota")){
            JSONArray otas = json.getJSONArray("ota");
            if(otas != null){
                device.setOtaStatus(otas);
            }
        }

        // With "fids" present, the fault list is built through FaultUtil. Without it, the fault is
        // cleared and 1007 is set to "0".
        if (json.has("fids")) {
            List<FaultInfo> faultInfoList = FaultUtil.initDeviceFault(device, isWan, json.optJSONArray("fids"), false);
            if (faultInfoList != null) {
                // 接收到设备的故障
                BaseHandler.sendMsg(ID.MSG_FAULT, device.getId());
                BaseHandler.sendMsg(ID.DEVICE_FAULT_CHANGE, jsonStr);
                Log.i(TAG, "故障已从QueryDeviceMessage发送");
            }
        } else {
            // 设备没有故障
            ActionUtil.changeFaultInfo(device, "0", "");
            device.updateStatus(String.valueOf(1007), "0");
        }

        // 处理红外码库
        if (ViewUtil.is16ASocketType(device)) {
            DeviceUtil.handleIRlib(device, as);
        }

        // 通知设备状态更新
        BaseHandler.sendMsg(ID.DEVICE_STATUS_CHANGE, json.toString());
    }

    private static void dealGateway(JSONObject json) throws JSONException {
        if (json.has("devs")) {
            JSONArray array = json.getJSONArray("devs");
            for (int i = 0; i < array.length(); i++) {
                // An entry is used only if it has "sid", "online" and "as" and its sid names a
                // known device; any other entry is skipped.
                JSONObject obj = (JSONObject) array.get(i);
                if (obj.has("sid") && obj.has("online") && obj.has("as")) {
                    String ssid = obj.getString("sid");
                    Device device = DeviceManager.instance().getDevice(ssid);
                    if (device != null) {
                        // Any nonzero value counts as online, so 2 means online as well as 1.
                        boolean online = obj.getInt("online") != 0;
                        // 子设备在线时随网关的外网/局域网状态上线, 否则外网和局域网都置为离线
                        if (online) {
                            // If the parent gateway is unknown, the sub-device's flags stay as
                            // they were, but its status is still applied below.
                            Device gateway = DeviceManager.instance().getDevice(device.getPid());
                            if (gateway != null) {
                                if (gateway.isOnline()) {
                                    setDeviceOnline(device.getId(), true);
                                }
                                if (gateway.isLanOnline()) {
                                    setDeviceOnline(device.getId(), false);
                                }
                            }
                        } else {
                            // An offline sub-device clears LAN first, then WAN, which ends in
                            // ViewManager.clearAction once both are down.
                            setDeviceOffline(device, false);
                            setDeviceOffline(device, true);
                        }
                        // The sub-device's status is stored whether it is online or not.
                        dealDevice(device, obj);
                    }
                }
            }

        }
    }

    public static void updateStatus(String did, String partStatus)
            throws JSONException {
        Device d = DeviceManager.instance().getDevice(did);
        if (d != null) {
            JSONObject newStatus = new JSONObject(partStatus);
            compatProtcol(d, newStatus);
            int wanFlag = newStatus.optInt("wan", 0);
            boolean isWan = wanFlag == 1;
            // A WAN copy is dropped while the LAN link is up. For example, with the LAN online,
            // {"wan":1} is ignored, while {"wan":0} or no "wan" key is applied.
            boolean ignored = d.isLanOnline() && isWan;
            if (!ignored && newStatus.has("as")) {
                JSONObject newAs = newStatus.getJSONObject("as");
                JSONObject oldAs = d.getStatus().getJSONObject("as");
                // Only keys present in the update are overwritten; every other stored key keeps
                // its old value, and each new value is stored as a string.
                Iterator<String> it = newAs.keys();
                while (it.hasNext()) {
                    String dvid = it.next();
                    oldAs.put(dvid, newAs.getString(dvid));
                }
            }
            if (!ignored && newStatus.has("asc")) {
                JSONObject newAsc = newStatus.getJSONObject("asc");
                // A device with no stored "asc" takes the new object whole instead of merging it
                // key by key.
                JSONObject oldAsc = d.getStatus().optJSONObject("asc");
                if (oldAsc == null) {
                    d.getStatus().put("asc", newAsc);
                } else {
                    Iterator<String> it = newAsc.keys();
                    while (it.hasNext()) {
                        String dvid = it.next();
                        oldAsc.put(dvid, newAsc.getString(dvid));
                    }
                }
            }
            // A server message ignored here leaves the stored "as"/"asc" values, the view and
            // the 2061 message untouched.
            if (ignored) {
                Log.i(TAG, "消息来自服务器，但是当前设备在局域网上线，忽略该消息！");
            } else {
                // The message carries the original partStatus text, not the JSON after
                // compatProtcol converted it.
                BaseHandler.sendMsg(ID.DEVICE_STATUS_CHANGE, partStatus);
                ViewManager.updateView(d, newStatus);
                ViewManager.updateContainerDeviceStatus(d, newStatus);
            }
        }
    }


    /**
     * Changes only the stored value; no view update and no status message follow.
     */
    public static void updateStatus(Device d, String dvid, String value) {
        if (d != null) {
            JSONObject status = d.getStatus();
            if (status != null) {
                try {
                    JSONObject as = status.getJSONObject("as");
                    // A non-numeric dvid is silently dropped, and a status without "as" throws,
                    // which is caught and printed.
                    if (as != null && Util.isNumeric(dvid)) {
                        as.put(dvid, value);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 兼容设备老的协议
     */
    private static void compatProtcol(Device device, JSONObject json) throws JSONException {
        boolean isWan = json.optInt("wan", 0) == 1;
        // Conversion applies only to devices flagged old and only to non-WAN messages, and only
        // when a "values" array is present.
        if (device.isOld() && !isWan) {
            if (json.has("values")) {
                JSONObject as = new JSONObject();
                JSONArray array = json.getJSONArray("values");
                // For example, "values":[{"dvid":"1","value":"on"}] becomes "as":{"1":"on"}.
                for (int i = 0; i < array.length(); i++) {
                    JSONObject dvidPair = (JSONObject) array.get(i);
                    String dvid = dvidPair.getString("dvid");
                    String value = dvidPair.getString("value");
                    as.put(dvid, value);
                }
                json.remove("values");
                json.put("as", as);
                if (json.has("acts")) {
                    JSONObject acts = json.getJSONObject("acts");
                    // A missing actsid or leftTime becomes an empty string through optString.
                    acts.put("did", acts.optString("actsid"));
                    acts.put("left", acts.optString("leftTime"));
                    acts.remove("actsid");
                    acts.remove("leftTime");
                }
                String fids = json.optString("fids");
                if (!TextUtils.isEmpty(fids)) {
                    // A comma list such as "3,5" is rebuilt as the text "[3,5]" and parsed into a
                    // JSON array that replaces the string.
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
                    json.put("fids", fidsJsonArray);
                }
            }
        }

    }
}
