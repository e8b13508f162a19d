/*
 * Carries the device id and the integer OTA type for an upgrade request, as a plain pair of fields
 * with getters and setters.
 */
package com.ixritec.machtalk.bean.export;

/**
 * Description:
 * 设备升级参数类
 */
public class DeviceUpgrade {
    private String deviceId;
    private int otaType;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public int getOtaType() {
        return otaType;
    }

    public void setOtaType(int otaType) {
        this.otaType = otaType;
    }
}
