package com.ixritec.scene.bean;

/**
 * A weather kind a weather condition can wait for.
 */
public class Weather {
    private String info;

    public String getInfo() {
        return info;
    }
}
