/*
 * Fans incoming events out to registered MsgListener callbacks, first updating the cached Device
 * state held by DeviceManagerImpl. BUSINESS strings are parsed as JSON and dispatched on their cmd
 * field, while kick-out and LAN/WAN presence events carry typed payloads. updateStatus merges
 * partial "as" and "asc" attribute maps into a device's stored status. Before that merge,
 * compatProtcol rewrites old-device LAN payloads (a values array, acts field names,
 * comma-separated fids) into the as/acts layout. Listeners live in a copy-on-write list, so each
 * notification loop walks a snapshot while other threads add or remove listeners.
 */
package com.ixritec.machtalk.manager;

import android.text.TextUtils;

import com.ixritec.machtalk.bean.export.Device;
import com.ixritec.machtalk.util.EnumData;
import com.ixritec.machtalk.util.Log;
import com.ixritec.machtalk.util.MsgListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息监听管理器
 */
public class MsgListenerManager {

    /**
     * 消息类型
     */
    public enum MsgType {
        /**
         * LOGIN is delivered through sendLoginMsg and OTHER through the three-argument sendMsg.
         * The two-argument sendMsg does nothing for either of them.
         */
        LOGIN, BUSINESS, KICKOUT, WANALLOFFLINE, LANONLINE, LANOFFLINE, OTHER
    }

    /**
     * 监听器列表
     */
    private List<MsgListener> listeners;

    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static final MsgListenerManager ourInstance = new MsgListenerManager();

    /**
     * 获取实例
     *
     * @return 消息监听管理器实例
     */
    public static MsgListenerManager getInstance() {
        return ourInstance;
    }

    private MsgListenerManager() {
        // Copy-on-write list with duplicates allowed: a listener added twice gets every callback twice,
        // and removeListener drops one occurrence.
        listeners = new CopyOnWriteArrayList<>();
    }

    /**
     * 添加监听器
     *
     * @param listener 监听器实例
     */
    public void addListener(MsgListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    /**
     * 移除监听器
     *
     * @param listener 监听器实例
     */
    public void removeListener(MsgListener listener) {
        // Removing a listener that is not registered has no effect.
        listeners.remove(listener);
    }

    /**
     * 发送登录消息
     *
     * @param what        消息ID
     * @param isAutoLogin 是否自动登录
     * @param obj         消息体
     */
    public void sendLoginMsg(int what, boolean isAutoLogin, Object obj) {
        for (MsgListener listener : listeners) {
            // The body goes through String.valueOf, so a null obj reaches listeners as the text
            // "null".
            listener.onLogin(what, isAutoLogin, String.valueOf(obj));
        }
    }

    /**
     * 对外暴露的发送消息方法
     *
     * @param type 消息类型
     * @param what 消息ID
     * @param obj  消息体
     */
    public void sendMsg(MsgType type, int what, Object obj) {
        for (MsgListener listener : listeners) {
            // OTHER is the only type that produces a callback here. For any other type the loop
            // runs but calls nothing.
            switch (type) {
                case OTHER:
                    listener.onOther(what, obj);
            }
        }
    }

    /**
     * 内部使用的发消息方法
     *
     * @param type    消息类型
     * @param message 消息内容
     */
    public void sendMsg(MsgType type, Object message) {
        switch (type) {
            case BUSINESS:
                // BUSINESS payloads that are not strings are ignored.
                if (message instanceof String) {
                    String jsonStr = (String) message;
                    JSONObject json;
                    try {
                        json = new JSONObject(jsonStr);
                        // optString yields an empty string for a missing field, so a message
                        // without a known cmd reaches no listener.
                        String cmd = json.optString("cmd");
                        String did = json.optString("from");
                        if ("online".equals(cmd)) {
                            onDeviceWanOnline(did);
                        } else if ("offline".equals(cmd)) {
                            onDeviceWanOffline(did);
                        } else if ("resp".equals(cmd)) {
                            onQueryResp(did, jsonStr);
                        } else if ("post".equals(cmd)) {
                            onPost(did, jsonStr);
                        } else if ("fault".equals(cmd)) {
                            onFault(jsonStr);
                        } else if ("connectNotify".equals(cmd)) {
                            onConnectNotify(jsonStr);
                        } else if ("otaPost".equals(cmd)) {
                            onOtaPost(jsonStr);
                        } else if ("actsPost".equals(cmd)) {
                            onActs(jsonStr);
                        }
                    } catch (JSONException e) {
                        // A malformed message is only logged, and no listener is called.
                        Log.e("平台上报消息格式有错误:" + message);
                        e.printStackTrace();
                    }
                }
                break;
            case KICKOUT:
                // The payload must be a ClientType, otherwise the cast throws a
                // ClassCastException.
                onKickout((EnumData.ClientType) message);
                break;
            case WANALLOFFLINE:
                // A null device id means every cached device goes offline.
                onDeviceWanOffline(null);
                break;
            case LANONLINE:
                onDeviceLanOnline((String) message);
                break;
            case LANOFFLINE:
                onDeviceLanOffline((String) message);
                break;
        }
    }

    /**
     * 处理OTA信息
     *
     * @param jsonStr OTA消息的json
     */
    private void onOtaPost(String jsonStr) {
        if (jsonStr != null) {
            try {
                JSONObject json = new JSONObject(jsonStr);
                Device device = DeviceManagerImpl.instance().getDevice(json.optString("from"));
                if (device != null) {
                    StringBuilder values = new StringBuilder();
                    // Missing fields read as 0 through optInt. Example: type 1, status 2, percent
                    // 50 builds "[1,2,50]", which is stored as the device's OTA status.
                    values.append("[").append(json.optInt("type")).append(",").append(json.optInt("status")).append(",").append(json.optInt("percent")).append("]");
                    JSONArray jsonArray;
                    try {
                        jsonArray = new JSONArray(values.toString());
                        device.setOtaStatus(jsonArray);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Listeners receive the original string even when the device is unknown or parsing
            // failed.
            for (MsgListener listener : listeners) {
                listener.onOtaPost(jsonStr);
            }
        }
    }

    /**
     * 踢出登出
     *
     * @param clientType 客户端类型
     */
    private void onKickout(EnumData.ClientType clientType) {
        // The device cache is cleared before listeners run, so they already see an empty device
        // list.
        DeviceManagerImpl.instance().clear();
        for (MsgListener listener : listeners) {
            listener.onKickout(clientType);
        }
    }


    /**
     * 设备广域网上线
     *
     * @param did 设备ID
     */
    private void onDeviceWanOnline(String did) {
        Device device = DeviceManagerImpl.instance().getDevice(did);
        if (device != null) {
            // The cached flag is updated before listeners run, and listeners are still told when
            // the id is unknown.
            device.setOnline(1);
        }
        for (MsgListener listener : listeners) {
            listener.onWanOnline(did);
        }
    }


    /**
     * 设备广域网离线
     *
     * @param did 设备ID
     */
    private void onDeviceWanOffline(String did) {
        if (did != null) {
            Device device = DeviceManagerImpl.instance().getDevice(did);
            if (device != null) {
                device.setOnline(0);
            }
        } else {
            //未指定设备时，更新所有设备的状态为离线
            for (Device d : DeviceManagerImpl.instance().getDeviceList()) {
                d.setOnline(0);
            }
        }
        // Listeners receive null when every device was marked offline.
        for (MsgListener listener : listeners) {
            listener.onWanOffline(did);
        }
    }

    /**
     * 设备局域网上线
     *
     * @param did 设备ID
     */
    private void onDeviceLanOnline(String did) {
        Device device = DeviceManagerImpl.instance().getDevice(did);
        if (device != null) {
            device.setLanOnline(true);
        }
        for (MsgListener listener : listeners) {
            listener.onLanOnline(did);
        }
    }

    /**
     * 设备局域网离线
     *
     * @param did 设备ID
     */
    private void onDeviceLanOffline(String did) {
        Device device = DeviceManagerImpl.instance().getDevice(did);
        if (device != null) {
            device.setLanOnline(false);

        }

        for (MsgListener listener : listeners) {
            listener.onLanOffline(did);
        }
    }

    /**
     * 主动查询回调
     *
     * @param did     发送主动查询的设备的DID
     * @param jsonStr 回调json
     */
    private void onQueryResp(String did, String jsonStr) {
        Device device = DeviceManagerImpl.instance().getDevice(did);
        if (device != null) {
            try {
                JSONObject jsonObject = new JSONObject(jsonStr);
                // A reply without a code counts as success.
                String code = jsonObject.optString("code", "0");
                if ("0".equals(code)) {
                    compatProtcol(device, jsonObject);
                    // On success, listeners get the compat-rewritten JSON. If the device is
                    // unknown, the code is not "0" or parsing fails, they get the original text.
                    jsonStr = jsonObject.toString();
                    device.setStatus(jsonObject);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        for (MsgListener listener : listeners) {
            listener.onQuery(did, jsonStr);
        }
    }

    /**
     * 发送控制的回调
     *
     * @param did     发送控制消息的设备的DID
     * @param jsonStr 回调消息的json
     */
    private void onPost(String did, String jsonStr) {
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            String code = jsonObject.optString("code", "0");
            if ("0".equals(code)) {
                // updateStatus parses its own copy, so listeners receive the original jsonStr, not
                // the compat-rewritten form.
                updateStatus(did, jsonStr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        for (MsgListener listener : listeners) {
            listener.onPost(did, jsonStr);
        }
    }

    /**
     * 通知错误信息回调
     *
     * @param jsonStr 回调信息json
     */
    private void onFault(String jsonStr) {
        for (MsgListener listener : listeners) {
            listener.onFault(jsonStr);
        }
    }

    /**
     * 视频服务器信息回调
     *
     * @param jsonStr 视频服务器信息
     */
    private void onConnectNotify(String jsonStr) {
        for (MsgListener listener : listeners) {
            listener.onVideoServerInfo(jsonStr);
        }
    }

    /**
     * 更新设备状态
     *
     * @param did        设备ID
     * @param partStatus 需要更新的局部状态
     * @throws JSONException json异常
     */
    public static void updateStatus(String did, String partStatus)
            throws JSONException {
        // An unknown device id makes the whole update a no-op.
        Device d = DeviceManagerImpl.instance().getDevice(did);

        if (d != null) {
            JSONObject newStatus = new JSONObject(partStatus);
            // Normalises first, so an old LAN "values" array is already an "as" object before
            // merging.
            compatProtcol(d, newStatus);

            JSONObject newAs = null;
            if (newStatus.has("as")) {
                newAs = newStatus.getJSONObject("as");
                // New keys overwrite matching ones and others are kept. Example: old
                // {"1":"0","2":"5"} plus new {"1":"1"} gives {"1":"1","2":"5"}. The merge only
                // happens when a stored "as" exists, because no map is created here, unlike "asc".
                JSONObject oldAs = d.getStatus().optJSONObject("as");
                if (oldAs != null) {
                    Iterator<String> it = newAs.keys();
                    while (it.hasNext()) {
                        String dvid = it.next();
                        oldAs.put(dvid, newAs.getString(dvid));
                    }
                }
            }

            JSONObject newAsc = null;
            if (newStatus.has("asc")) {
                newAsc = newStatus.getJSONObject("asc");
                JSONObject oldAsc = d.getStatus().optJSONObject("asc");
                if (oldAsc == null) {
                    // With no stored "asc", the incoming object is stored whole.
                    d.getStatus().put("asc", newAsc);
                } else {
                    Iterator<String> it = newAsc.keys();
                    while (it.hasNext()) {
                        String dvid = it.next();
                        oldAsc.put(dvid, newAsc.getString(dvid));
                    }
                }
            }
        }
    }

    /*
        * 兼容老设备协议
        */
    private static void compatProtcol(Device device, JSONObject json)
            throws JSONException {
        // A missing "wan" field reads as 0, so the payload is treated as LAN.
        boolean isWan = json.optInt("wan", 0) == 1 ? true : false;

        if (device.isOld()) {
            if (!isWan) {
                // Only old devices on LAN that send a values array are converted, and the acts and
                // fids rewrites happen only inside this branch.
                if (json.has("values")) {
                    JSONObject as = new JSONObject();
                    JSONArray array = json.getJSONArray("values");
                    for (int i = 0; i < array.length(); i++) {
                        // Each element must be an object with dvid and value, otherwise the
                        // exception reaches the caller. Example: [{"dvid":"1","value":"on"}]
                        // becomes as {"1":"on"}.
                        JSONObject dvidPair = (JSONObject) array.get(i);
                        String dvid = dvidPair.getString("dvid");
                        String value = dvidPair.getString("value");
                        as.put(dvid, value);
                    }

                    json.remove("values");
                    json.put("as", as);
                    if (json.has("acts")) {
                        JSONObject acts = json.getJSONObject("acts");
                        // Renames actsid to did and leftTime to left. A missing source field
                        // becomes an empty string.
                        acts.put("did", acts.optString("actsid"));
                        acts.put("left", acts.optString("leftTime"));
                        acts.remove("actsid");
                        acts.remove("leftTime");
                    }

                    // 将逗号分隔的fids字符串转为json数组
                    String fids = json.optString("fids");
                    if (!TextUtils.isEmpty(fids)) {
                        String[] fidsArray = fids.split(",");
                        StringBuilder jsonArrayStr = new StringBuilder();
                        jsonArrayStr.append("[");
                        for (int i = 0; i < fidsArray.length; i++) {
                            // Entries are copied without quotes, so each one must parse as a JSON
                            // value. Example: "3,7" becomes "[3,7]", a JSONArray of two numbers.
                            jsonArrayStr.append(fidsArray[i]);
                            if (i < (fidsArray.length - 1)) {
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

    /**
     * 处理acts上报消息
     *
     * @param jsonStr 上报消息的json
     */
    private void onActs(String jsonStr) {
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            // The device is taken from "from". Listeners are notified even when the update fails
            // or the device is unknown.
            updateStatus(jsonObject.optString("from"), jsonStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        for (MsgListener listener : listeners) {
            listener.onActs(jsonStr);
        }
    }
}
