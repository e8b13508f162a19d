package com.ixritec.machtalk.bean.export;

import java.util.List;

/**
 * The user's device list reply: the devices and the groups.
 */
public class DeviceAndGroup {
    private List<Device> devs;
    private List<Group> group;

    public List<Device> getDevs() {
        return devs;
    }

    public List<Group> getGroup() {
        return group;
    }
}
