package com.ixritec.machtalk.bean.export;

import java.util.List;

/**
 * The attributes a device model describes.
 */
public class DeviceAttributeInfo {
    private List<DeviceAid> attrs;

    public List<DeviceAid> getAttrs() {
        return attrs;
    }
}
