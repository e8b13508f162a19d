package com.ixritec.scene.bean;

/**
 * One of the user's devices that can fill a device condition or action of a recommended scene;
 * actual is 1 for the device chosen.
 */
public class ExtraDevice {
    private String deviceId;
    private String deviceName;
    private int actual;

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public int getActual() {
        return actual;
    }

    public void setActual(int actual) {
        this.actual = actual;
    }
}
