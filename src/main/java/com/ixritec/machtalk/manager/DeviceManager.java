/*
 * Public entry point for device lookups. Each method forwards to the lazily created
 * DeviceManagerImpl singleton, so every DeviceManager instance reads and clears the same shared
 * lists.
 */
package com.ixritec.machtalk.manager;

import com.ixritec.machtalk.bean.export.Device;

import java.util.ArrayList;

public class DeviceManager {
    @SuppressWarnings("unused")
    final private static String TAG = DeviceManager.class.getSimpleName();

    public ArrayList<Device> getDeviceList() {
        return DeviceManagerImpl.instance().getDeviceList();
    }

    public Device getVirtualDevice(String id) {
        return DeviceManagerImpl.instance().getVirtualDevice(id);
    }

    public ArrayList<Device> getDeviceList(String deviceName) {
        return DeviceManagerImpl.instance().getDeviceList(deviceName);
    }

    public Device getDevice(String did) {
        return DeviceManagerImpl.instance().getDevice(did);
    }

    /**
     * Empties only the main device list; virtual devices added through the implementation stay.
     */
    public void clear() {
        DeviceManagerImpl.instance().clear();
    }
}
