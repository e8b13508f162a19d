/*
 * Exchange about which product a device is guessed to be driving. getJson reports product, key and
 * result under the message's from id. handle either reads a guess from the device, or treats a
 * reply without did as acknowledgement of an upload. In both cases a known device is passed to
 * MsgHandler with code 2064, and then gets key, product and result through setGuess.
 */
package com.ixritec.machtalk.manager.message.device;

import com.ixritec.machtalk.bean.export.Device;
import com.ixritec.machtalk.manager.DeviceManagerImpl;
import com.ixritec.machtalk.manager.message.BusinessMessage;
import com.ixritec.machtalk.service.MsgHandler;
import com.ixritec.machtalk.util.Log;
import com.ixritec.machtalk.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfoReportMessage extends BusinessMessage {
    private String key;
    private String product;
    private String brand;
    private String model;
    private String result;

    private String did;

    public DeviceInfoReportMessage() {
        this.cmd = "report";
    }

    @Override
    public String getJson() {
        String data = Util.getJsonString(
                new String[]{"product", "key", "did", "cmd", "mid",
                        "result"},
                new Object[]{product, key, from, cmd, mid,
                        result});
        return data;
    }

    @Override
    public boolean handle(byte[] opt, byte[] data) {
        return true;
    }

    @Override
    public boolean handle(JSONObject json) throws JSONException {
        // A null reply does nothing and still returns true, like every other path.
        if (json != null) {
            Device device;
            if (json.has("did")) {
                // When did is present, mid, key and product are required too; getString throws
                // JSONException if any of them is missing.
                did = json.getString("did");
                mid = json.getString("mid");
                key = json.getString("key");
                product = json.getString("product");
                result = "0";
                device = DeviceManagerImpl.instance().getDevice(did);
                Log.i("DeviceInfoReport", "猜测【" + did + "】上的电器为：" + product);
            } else {
                // Without did, key and product keep whatever they held before, and the device is
                // looked up by from instead.
                result = "1";
                Log.i("report", "我猜数据上传成功,did=" + from);
                device = DeviceManagerImpl.instance().getDevice(from);
            }
            if (device != null) {
                MsgHandler.sendMsg(2064, this);
                device.setGuess(key, product, result);
            }
            return true;
        } else {
            return true;
        }
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getProduct() {
        return product;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getDid() {
        return did;
    }

}
