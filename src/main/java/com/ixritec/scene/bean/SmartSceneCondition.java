package com.ixritec.scene.bean;

import java.util.List;

/**
 * The "if" part of a scene. type: 0 manual, 1 timing, 2 PM2.5, 3 weather, 4 device.
 * Timing keeps the time of day in seconds, timerType 2 once or 1 repeated on the period's weekdays.
 */
public class SmartSceneCondition {
    private int type;
    private int orderNo;
    private int time;
    private int timerType;
    private int period;
    private int provinceId;
    private int cityId;
    /** compare operator: 1, 2 for PM2.5; 3, 4, 5 for number attributes */
    private int optTypeId;
    private String value;
    private String deviceId;
    private String deviceName;
    /** 1 number, 2 switch, 5 enumeration */
    private int deviceTypeId;
    private String deviceValueName;
    private int dvid;
    private String enumValue;
    private String gid;
    private String modelName;
    private String fileId;
    private String buyAddress;
    private String productId;
    private String productName;
    private String productFileId;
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

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public int getTimerType() {
        return timerType;
    }

    public void setTimerType(int timerType) {
        this.timerType = timerType;
    }

    public void setPeriod(int period) {
        this.period = period;
    }

    public void setProvinceId(int provinceId) {
        this.provinceId = provinceId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public int getOptTypeId() {
        return optTypeId;
    }

    public void setOptTypeId(int optTypeId) {
        this.optTypeId = optTypeId;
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

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductFileId() {
        return productFileId;
    }

    public List<ExtraDevice> getExtra() {
        return extra;
    }
}
