/*
 * Holds one device's identity, keys, online flags, list-ordering values, resource coordinates and
 * a JSON status object, with the pid string deciding whether it counts as a gateway, a sub device
 * or neither. The status object is the shared state. The constructor seeds it with an "as"
 * sub-object, setGuess writes three more entries into that sub-object, and getStatus reapplies the
 * stored guess values on every read. hasFault and getDvidAuth read the "fids" array and the "asc"
 * object from it. Firm, product, model and resVer combine into the folder and zip names.
 */
package com.ixritec.machtalk.bean.export;

import com.ixritec.machtalk.util.Log;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备基础属性封装
 */
public class Device {

    /**
     * Log tag taken from the simple class name, so it is "Device".
     */
    protected static final String TAG = Device.class.getSimpleName();

    protected String did;                //设备ID
    protected String modelId;        //模板ID

    protected String name;            //设备昵称
    private int gateway;
    private String sid;
    protected int online;            //在线状态
    protected String pin;
    protected String lanPin;        //局域网加密key
    protected boolean lanOnline;    //局域网，是否在这网络下
    protected boolean isFirstShow = true;    //默认第一次加载网页前，显示loading，其他情况不显示loading
    protected String msgId;
    protected JSONObject status;
    protected int order;            //在设备列表界面，排序
    protected String bindTime;        //排序的参数
    protected boolean isDefault = false;    //是否为默认设备
    protected String firm;            //厂商
    protected String product;            //产品
    protected String model;            //型号
    protected String resVer;            //网页版本号
    /**
     * "0" by default; "1" makes isGateway true, and any other value makes isSubDevice true.
     */
    protected String pid = "0";        //子设备需要传的值
    private List<Device> devs;
    protected JSONArray otaStatus;        //ota状态
    /**
     * Starts true, so a device reads as failed until setQueryFailed(false) is called.
     */
    protected boolean queryFailed = true;// 默认查询失败

    protected boolean needReQuery;    //是否需要重新查询该设备的在线状态
    protected boolean host = false;

    protected boolean isOld = false;                    //是否旧设备

    protected boolean isVirtual = false;        //是否虚拟设备

    private boolean isH5 = false;

    private long findTime;

    private boolean nameChanged;        //名称是否发生变化

    //猜的修改
    private String guess_key;
    /**
     * The three guess values are kept so getStatus can write them back into status each time it is
     * read, even after setStatus has replaced the object.
     */
    private String guess_product;
    private String guess_result;

    public Device() {

        try {
            // Seeds status with an "as" object holding seven keys, all set to "0", so setGuess
            // finds an "as" object to write into before setStatus is ever called.
            status = new JSONObject("{\"as\":{\"1001\":\"0\",\"1000\":\"0\",\"1002\":\"0\",\"1003\":\"0\",\"1007\":\"0\",\"3006\":\"0\",\"1009\":\"0\"}}");
        } catch (JSONException e) {
            // The exception is only printed; status then stays null.
            e.printStackTrace();
        }

    }

    public int getGateway() {
        return gateway;
    }

    public void setGateway(int gateway) {
        this.gateway = gateway;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public int getOnline() {
        return this.online;
    }

    public void setDid(String did) {
        this.did = did;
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
        return this.isDefault;
    }

    public void setDefault(boolean is) {
        this.isDefault = is;
    }

    /**
     * Builds firm_product_model_resVer.zip; for example firm "a", product "b", model "c" and
     * resVer "2" give "a_b_c_2.zip". getFolderName builds the same string without the version and
     * the extension.
     */
    public String getZipFileName() {
        StringBuilder sb = new StringBuilder();
        sb.append(firm).append("_").append(product).append("_").append(model);
        sb.append("_").append(resVer).append(".zip");
        return sb.toString();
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
        // Only the value 1 counts as online; 0, 2 or any other number reads as offline.
        return (online == 1);
    }

    public void setOnline(int online) {
        this.online = online;
    }

    public String getLanPin() {
        return lanPin;
    }

    public String getFullLanPin() {
        // Returns lanPin twice in a row, so "ab12" becomes "ab12ab12".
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

    public String getDid() {
        return did;
    }

    public boolean isLanOnline() {
        return lanOnline;
    }

    public void setLanOnline(boolean lanOnline) {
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
        StringBuilder sb = new StringBuilder();
        sb.append(firm).append("_").append(product).append("_").append(model);
        return sb.toString();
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
        // "0" and "1" are the only values that are not sub devices, so "0" is neither gateway nor
        // sub device, and every other string, such as "5", is a sub device.
        return !((pid.equals("0")) || (pid.equals("1")));
    }

    public boolean isGateway() {
        return (pid.equals("1"));
    }

    public boolean isQueryFailed() {
        return queryFailed;
    }

    public void setQueryFailed(boolean queryFailed) {
        this.queryFailed = queryFailed;
    }

    public void setStatus(JSONObject status) {
        this.status = status;
    }

    public JSONObject getStatus() {
        // Reapplies the stored guess values before returning, so the "as" object in whatever
        // status is current carries keys 1005, 1004 and 1006.
        setGuess(guess_key, guess_product, guess_result);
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

    public void setFindTime(long ms) {
        this.findTime = ms;
    }

    @Override
    public String toString() {
        // Labelled "BaseDevice"; it leaves out gateway, sid, devs, the old, virtual and H5 flags,
        // findTime, nameChanged and the guess values.
        return "BaseDevice{" +
                "did='" + did + '\'' +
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

    /*==================================================================
     * 子设备相关信息 start
     *===================================================================*/
    public List<Device> getDevs() {
        // Child devices of this device; the stored list itself is returned, so changes to it show
        // up here.
        return devs;
    }

    public void setDevs(List<Device> devs) {
        this.devs = devs;
    }
    /*==================================================================
     * 子设备相关信息 end
     *===================================================================*/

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

    /**
     * 设备故障提醒，只看第一个可读取的故障码
     */
    public boolean hasFault() {
        // {"fids":[-1]}
        if (status.has("fids")) {
            JSONArray fidsJsonArray = status.optJSONArray("fids");
            // The loop returns on the first element it can read: false when that element is -1 (as
            // in {"fids":[-1]}) and true for anything else. Only an element whose get throws is
            // skipped, and an empty array falls through to false.
            for (int i = 0; i < fidsJsonArray.length(); i++) {
                try {
                    if (fidsJsonArray.get(i).toString().equals("-1")) {
                        return false;
                    }
                    return true;
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
        return false;
    }

    //是否老设备
    public boolean isOld() {
        return isOld;
    }

    public void setIsOld(boolean isOld) {
        this.isOld = isOld;
    }

    // 是否虚拟设备
    public boolean isVirtual() {
        return isVirtual;
    }

    public void setIsVirtual(boolean isVirtual) {
        this.isVirtual = isVirtual;
    }

    /**
     * Stores the values and writes them into the "as" sub-object under keys 1005 (key), 1004
     * (product) and 1006 (result). A null key or product becomes "" and a null result becomes "0".
     * When status has no "as" object nothing is written, but the values are still kept for the
     * next getStatus call.
     */
    public void setGuess(String key, String product, String result) {
        this.guess_key = key;
        this.guess_product = product;
        this.guess_result = result;

        try {
            JSONObject as = status.optJSONObject("as");
            if (as != null) {
                as.put(String.valueOf(1005), key == null ? "" : key);
                as.put(String.valueOf(1004), product == null ? "" : product);
                as.put(String.valueOf(1006), result == null ? "0" : result);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取dvid，不存在的dvid，返回-1
     */
    public int getDvidAuth(String dvid) {
        if (status != null) {
            // A null status or a missing "asc" object returns -1 without logging.
            JSONObject authJson = status.optJSONObject("asc");

            if (authJson != null) {
                try {
                    // getInt throws when the key is missing or its value cannot be read as an int;
                    // that case is logged and also ends at -1.
                    return authJson.getInt(dvid);
                } catch (JSONException e) {
                    Log.e(TAG, "dvid " + dvid + " 未设置权限");
                }
            }
        }
        return -1;
    }

    public boolean isNameChanged() {
        return nameChanged;
    }

    public void setNameChanged(boolean nameChanged) {
        this.nameChanged = nameChanged;
    }

    public boolean isH5() {
        return isH5;
    }

    public void setH5(boolean is) {
        isH5 = is;
    }
}
