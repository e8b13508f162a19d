package com.garrevan.util;

/**
 * Results of pairing a device through AddDeviceUtil; called on its worker threads.
 */
public interface ConfigListener {

    /** Steps and failures of AP pairing. */
    enum ApConfigCodeMessage {
        PARAM_ERROR, ROUTE_WIFI_NOT_OPEN, CONNECT_DEVICE_WIFI_FAILED, DEVICE_WIFI_CONFIG_MODEL_NOT_MATCH,
        RESTORE_WIFI_SUCCESS, RESTORE_WIFI_FAIL, AUTO_CHANGE_WIFI
    }

    /** The device was found on the network. */
    void onSuccess(AddDeviceMessage addDeviceMessage);

    /** Smart config could not start or timed out. */
    void onFail();

    void onApConfig(ApConfigCodeMessage codeMessage);
}
