package com.garrevan.bean;

/**
 * A device shared with a family member (list of /v1/family/devices/{fuid}).
 */
public class FamilySharedDevice {

    private String deviceId;
    private String deviceName;
    private String modelId;
    private String shareTime;

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getModelId() {
        return modelId;
    }

    public String getShareTime() {
        return shareTime;
    }
}
