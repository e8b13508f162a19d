package com.ixritec.scene.bean;

import java.util.List;

/**
 * The "then" part of a scene. type: 1 switch a scene, 2 execute a scene, 3 notify the phone, 4 device;
 * on the edit screen 0 is a delay row, in recommended scenes 0 is a device. delay is in minutes.
 */
public class SmartSceneAction {
    private int type;
    private int orderNo;
    private int delay;
    private String value;
    private String deviceId;
    private String deviceName;
    private int deviceTypeId;
    private String deviceValueName;
    private int dvid;
    private String enumValue;
    private String gid;
    private String modelName;
    private String fileId;
    private String buyAddress;
    private String rid;
    private String sceneName;
    private int sceneStatus;
    private String productId;
    private String productName;
    private String productFileId;
    private int productAttrId;
    private List<ExtraDevice> extra;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(int orderNo) {
        this.orderNo = orderNo;
    }

    public int getDelay() {
        return delay;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public int getDeviceTypeId() {
        return deviceTypeId;
    }

    public void setDeviceTypeId(int deviceTypeId) {
        this.deviceTypeId = deviceTypeId;
    }

    public String getDeviceValueName() {
        return deviceValueName;
    }

    public void setDeviceValueName(String deviceValueName) {
        this.deviceValueName = deviceValueName;
    }

    public int getDvid() {
        return dvid;
    }

    public void setDvid(int dvid) {
        this.dvid = dvid;
    }

    public String getEnumValue() {
        return enumValue;
    }

    public void setEnumValue(String enumValue) {
        this.enumValue = enumValue;
    }

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getBuyAddress() {
        return buyAddress;
    }

    public void setBuyAddress(String buyAddress) {
        this.buyAddress = buyAddress;
    }

    public String getRid() {
        return rid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public String getSceneName() {
        return sceneName;
    }

    public void setSceneName(String sceneName) {
        this.sceneName = sceneName;
    }

    public int getSceneStatus() {
        return sceneStatus;
    }

    public void setSceneStatus(int sceneStatus) {
        this.sceneStatus = sceneStatus;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductFileId() {
        return productFileId;
    }

    public void setProductFileId(String productFileId) {
        this.productFileId = productFileId;
    }

    public int getProductAttrId() {
        return productAttrId;
    }

    public void setProductAttrId(int productAttrId) {
        this.productAttrId = productAttrId;
    }

    public List<ExtraDevice> getExtra() {
        return extra;
    }

    public void setExtra(List<ExtraDevice> extra) {
        this.extra = extra;
    }
}
