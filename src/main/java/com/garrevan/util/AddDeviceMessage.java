package com.garrevan.util;

/**
 * A paired device as the app binds it: its id, the key proving it was on hand (hex AES of random
 * under the device pin), random (unix seconds) and the model the device reports.
 */
public class AddDeviceMessage {

    private final String did;
    private final String key;
    private final String random;
    private String model;

    public AddDeviceMessage(String did, String key, String random, String model) {
        this.did = did;
        this.key = key;
        this.random = random;
        this.model = model;
    }

    public String getDid() {
        return did;
    }

    public String getKey() {
        return key;
    }

    public String getRandom() {
        return random;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }
}
