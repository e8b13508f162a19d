package com.garrevan.bean;

/**
 * One step of the guide to putting a device into pairing mode: its place, text (html) and picture
 * URL (list of /v1/app/deviceIntro/{model}/{mode}).
 */
public class DeviceGuideInfo {

    private int index;
    private String desc;
    private String image;

    public int getIndex() {
        return index;
    }

    public String getDesc() {
        return desc;
    }

    public String getImage() {
        return image;
    }
}
