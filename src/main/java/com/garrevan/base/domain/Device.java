/*
 * Models one device and its status document, a JSONObject whose "as" map holds string values keyed
 * by numeric strings. The document may also hold "asc", per-key integer permissions read by
 * getDvidAuth, and "fids", read by hasFault. setStatus installs a full status and fills in locally
 * known keys from the online flags, DBUtil's unread-message count, VersionManager's pending
 * version, the locale and Bluetooth state. updateStatus merges partial "post" updates into it. The
 * online and LAN-online setters mirror their flags into "as", and getStatus rewrites the stored
 * guess values before returning the live object.
 */
package com.garrevan.base.domain;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.garrevan.base.data.DBUtil;
import com.garrevan.base.manager.VersionManager;
import com.garrevan.base.util.Global;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.Util;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Device {
    protected static final String TAG = Device.class.getSimpleName();

    protected String id;
    protected String modelId;
    protected String firm;
    protected String product;
    protected String model;
    protected String resVer;

    protected boolean online;

    protected String pin;

    protected String lanPin;
    protected boolean lanOnline;

    protected boolean isFirstShow = true;
    protected boolean isDefault = false;

    protected String msgId;
    protected JSONObject status; //状态
    protected String name;
    protected int order;
    protected String bindTime;

    private long findTime;//上次搜索到的时间
    /**
     * The guess values are kept here as well as in the status map, so getStatus and setStatus can
     * write them back into "as" after a merge or a replacement.
     */
    private String guessKey;
    private String guessProduct;
    private String guessResult;

    /**
     * 父设备ID，"0"、"1" 以外为子设备，"1" 为网关
     */
    protected String pid = "0";
    /**
     * 某些设备OTA时的状态
     */
    protected JSONArray otaStatus;
    /**
     * 首次查询是否失败
     */
    protected boolean queryFailed = true;
    /**
     * 设备是否挂载子设备
     */
    protected boolean host = false;

    protected boolean isOld = false;
    protected boolean isVirtual=false;
    private boolean isH5 = false;
    public Device() {
        try {
            // Seeds "as" with seven keys set to "0", so the setters and getStatus have a map to
            // write into before any setStatus call.
            status = new JSONObject("{\"as\":{\"1001\":\"0\",\"1000\":\"0\",\"1002\":\"0\",\"1003\":\"0\",\"1007\":\"0\",\"3006\":\"0\",\"1009\":\"0\"}}");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getModelId() {
        return modelId;
    }

    public void setModelId(String modelId) {
        this.modelId = modelId;
    }

    public String getFirm() {
        return firm;
    }

    public void setFirm(String firm) {
        this.firm = firm;
    }

    public String getProduct() {
        return product;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean aDefault) {
        isDefault = aDefault;
    }

    public String getZipFileName() {
        // Example: firm A, product B, model C and resVer 1 give A_B_C_1.zip; a null part appears
        // as the text null.
        return firm + "_" + product + "_" + model + "_" + resVer + ".zip";
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getResVer() {
        return resVer;
    }

    public void setResVer(String resVer) {
        this.resVer = resVer;
    }

    public boolean isOnline() {
        return online;
    }

    /**
     * Writes key 1002 from the new value, and writes key 1003 as "1" only when the device is
     * LAN-online but not online. Example: with lanOnline true, setOnline(false) gives 1002 "0" and
     * 1003 "1".
     */
    public void setOnline(boolean online) {
        updateStatus(String.valueOf(1002), online ? "1" : "0");
        if (isLanOnline()) {
            updateStatus(String.valueOf(1003), online ? "0" : "1");
        } else {
            updateStatus(String.valueOf(1003), "0");
        }

        this.online = online;
    }

    public String getLanPin() {
        return lanPin;
    }

    public String getFullLanPin() {
        // Repeats the LAN pin twice, e.g. "ab" becomes "abab"; a null pin yields "nullnull".
        return lanPin + lanPin;
    }

    public void setLanPin(String lanPin) {
        this.lanPin = lanPin;
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public String getId() {
        return id;
    }

    public boolean isLanOnline() {
        return lanOnline;
    }

    public void setLanOnline(boolean lanOnline) {
        // Writes key 1001 from the new value. Key 1003 becomes "1" only if the device is
        // LAN-online and not online, the same rule setOnline applies from the other side.
        updateStatus(String.valueOf(1001), lanOnline ? "1" : "0");
        if (isOnline()) {
            updateStatus(String.valueOf(1003), "0");
        } else {
            updateStatus(String.valueOf(1003), lanOnline ? "1" : "0");
        }

        this.lanOnline = lanOnline;
    }

    public boolean isFirstShow() {
        return isFirstShow;
    }

    public void setFirstShow(boolean firstShow) {
        isFirstShow = firstShow;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getFolderName() {
        return firm + "_" + product + "_" + model;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public JSONArray getOtaStatus() {
        return otaStatus;
    }

    public void setOtaStatus(JSONArray otaStatus) {
        this.otaStatus = otaStatus;
    }

    public boolean isSubDevice() {
        // pid must be non-null. "0" and "1" mark top-level devices, and any other value makes this
        // a sub-device.
        if (this.pid.equals("0") || this.pid.equals("1")) {
            return false;
        } else {
            return true;
        }
    }

    public boolean isGateway() {
        return this.pid.equals("1");
    }

    public boolean isQueryFailed() {
        return queryFailed;
    }

    public void setQueryFailed(boolean queryFailed) {
        this.queryFailed = queryFailed;
    }

    public JSONObject getStatus() {
        // Rewrites keys 1004 to 1006 from the stored guess fields on every read, so a post update
        // that changed those keys is overwritten here. The returned object is the live status, not
        // a copy.
        setGuess(guessKey, guessProduct, guessResult);
        return status;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getBindTime() {
        return bindTime;
    }

    public void setBindTime(String bindTime) {
        this.bindTime = bindTime;
    }

    public long getFindTime() {
        return findTime;
    }

    public void setFindTime(long findTime) {
        this.findTime = findTime;
    }

    @Override
    public String toString() {
        return "BaseDevice{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", modelId='" + modelId + '\'' +
                ", firm='" + firm + '\'' +
                ", product='" + product + '\'' +
                ", model='" + model + '\'' +
                ", resVer='" + resVer + '\'' +
                ", online=" + online +
                ", pin='" + pin + '\'' +
                ", lanPin='" + lanPin + '\'' +
                ", lanOnline=" + lanOnline +
                ", isFirstShow=" + isFirstShow +
                ", msgId='" + msgId + '\'' +
                ", status=" + status +
                ", order=" + order +
                ", bindTime='" + bindTime + '\'' +
                ", isDefault=" + isDefault +
                ", pid='" + pid + '\'' +
                ", otaStatus=" + otaStatus +
                ", queryFailed=" + queryFailed +
                ", needReQuery=" + needReQuery +
                ", host=" + host +
                '}';
    }

    protected boolean needReQuery;

    public boolean isNeedReQuery() {
        return needReQuery;
    }

    public void setNeedReQuery(boolean needReQuery) {
        this.needReQuery = needReQuery;
    }

    public boolean isHost() {
        return host;
    }

    public void setHost(boolean host) {
        this.host = host;
    }

    public boolean hasFault() {
        // True only when status has a "fids" array whose first element is not "-1"; a missing or
        // empty array counts as no fault. fids must be an array, because the result of
        // optJSONArray is used without a null check.
        boolean result = false;
        if(status.has("fids")){
            JSONArray jsonArray = status.optJSONArray("fids");
            if(jsonArray.length()==0){
                result = false;
            }else if(jsonArray.opt(0).toString().equals("-1")){
                result = false;
            }else{
                result = true;
            }
        }
        return result;
    }

    public  boolean isOld(){
        return isOld;
    }
    public void setIsOld(boolean isOld){
        this.isOld =isOld;
    }

    public boolean isVirtual() {
        return isVirtual;
    }

    public void setIsVirtual(boolean isVirtual){
        this.isVirtual =isVirtual;
    }
    public void setStatus(JSONObject allStatus) throws JSONException {
        // Stores the caller's object itself, so the key writes below also change that object. The
        // assignment and queryFailed happen before "as" is read, so a status without "as" throws
        // but still leaves the new object installed and queryFailed false.
        status = allStatus;
        queryFailed = false;

        JSONObject as = status.getJSONObject("as");//原始值

        as.put(String.valueOf(1001), isLanOnline() ? "1" : "0");

        // Key 1000 gets the device's unread message count; when no user is logged in, the uid
        // passed is null.
        int errorCount = DBUtil.instance().getUnReadMsgCount(id, "typeDevice", Global.user == null ? null : Global.user.getUid());
        as.put(String.valueOf(1000), String.valueOf(errorCount));

        // Here key 1002 is "1" when either link is up, while setOnline writes it from the online
        // flag alone.
        as.put(String.valueOf(1002), isOnline() || isLanOnline() ? "1" : "0");

        as.put(String.valueOf(1003), (!isOnline() && isLanOnline()) ? "1" : "0");

        // Key 1009 is "1" when VersionManager has a record for this id whose getNewVersion is
        // non-empty, otherwise "0".
        DeviceVersion devVer = VersionManager.instance().getVersion(id);
        String newV = "0";
        if (devVer != null) {
            if (!android.text.TextUtils.isEmpty(devVer.getNewVersion())) {
                newV = "1";
            }
        }
        as.put(String.valueOf(1009), newV);

        as.put(String.valueOf(1010), Global.locale().toString());

        // BluetoothManager is looked up only on API 18 and later. Older releases and a missing or
        // disabled adapter all report "0" for key 1011.
        if (Build.VERSION.SDK_INT >= 18) {
            BluetoothAdapter bluetoothAdapter = ((BluetoothManager) Global.context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
            if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                as.put(String.valueOf(1011), "1");
            } else {
                as.put(String.valueOf(1011), "0");
            }
        } else {
            as.put(String.valueOf(1011), "0");
        }

        Log.i("report", "Init i guess dvid");

        as.put(String.valueOf(1005), guessKey == null ? "" : guessKey);
        as.put(String.valueOf(1004), guessProduct == null ? "" : guessProduct);
        as.put(String.valueOf(1006), guessResult == null ? "0" : guessResult);
    }

    public void updateStatus(JSONObject partStatus) throws JSONException {
        // Only updates whose cmd is "post" change anything; any other command is ignored.
        String cmd = partStatus.optString("cmd");
        if ("post".equals(cmd)) {
            if (partStatus.has("as")) {
                // Copies each new "as" entry over the old one and keeps keys the update does not
                // mention; the current status must already contain "as".
                JSONObject newAs = partStatus.getJSONObject("as");//原始值
                JSONObject oldAs = status.getJSONObject("as");
                Iterator<String> iterator = newAs.keys();
                while (iterator.hasNext()) {
                    String dvid = iterator.next();
                    String dvidValue = newAs.getString(dvid);
                    oldAs.put(dvid, dvidValue);
                }
            }

            if (partStatus.has("asc")) {
                JSONObject newAsc = partStatus.getJSONObject("asc");//原始值
                JSONObject oldAsc = status.optJSONObject("asc");
                // With no existing "asc", the incoming object is stored as is instead of being
                // merged.
                if (oldAsc == null) {
                    status.put("asc", newAsc);
                } else {
                    Iterator<String> iterator = newAsc.keys();
                    while (iterator.hasNext()) {
                        String dvid = iterator.next();
                        String dvidValue = newAsc.getString(dvid);
                        oldAsc.put(dvid, dvidValue);
                    }
                }
            }
        }
    }

    public void updateStatus(String dvid, String value) {
        if (status != null) {
            try {
                JSONObject as = status.getJSONObject("as");//原始值
                // Writes only when Util.isNumeric accepts dvid. A status lacking "as" is caught
                // and printed rather than thrown.
                if (as != null && Util.isNumeric(dvid)) {
                        as.put(dvid, value);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void setGuess(String key, String product, String result) {
        this.guessKey = key;
        this.guessProduct = product;
        this.guessResult = result;
        try {
            JSONObject as = status.getJSONObject("as");//原始值
            if (as != null) {
                as.put(String.valueOf(1005), key == null ? "" : key);
                as.put(String.valueOf(1004), product == null ? "" : product);
                as.put(String.valueOf(1006), result == null ? "0" : result);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getDvidAuth(String dvid) {
        // Returns the integer stored under dvid in "asc". Returns -1 when there is no status, no
        // "asc", or the key is absent or not an integer, and logs the last case.
        if (status != null) {
            JSONObject jsonObject = status.optJSONObject("asc");//原始值
            if (jsonObject != null) {
                try {
                    return jsonObject.getInt(dvid);
                } catch (JSONException e) {
                    Log.e(TAG, "dvid " + dvid + " 未设置权限");
                }
            }
        }
        return -1;
    }

    private boolean nameChanged;

    public boolean isNameChanged() {
        return nameChanged;
    }

    public void setNameChanged(boolean nameChanged) {
        this.nameChanged = nameChanged;
    }


    public boolean isH5() {
        return isH5;
    }
    public void setH5(boolean isH5){
        this.isH5 =isH5;
    }
}
