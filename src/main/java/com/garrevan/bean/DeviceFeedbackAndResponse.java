package com.garrevan.bean;

/**
 * An opinion the user sent about a device, with the reply to it (list of /v1/device/feedbacks).
 */
public class DeviceFeedbackAndResponse {

    private String deviceId;
    private String opinion;
    private String contact;
    private String createTime;
    private String reply;
}
