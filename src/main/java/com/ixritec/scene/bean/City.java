package com.ixritec.scene.bean;

/**
 * A city of the region list, picked for PM2.5 and weather conditions.
 */
public class City {
    private int cityId;
    private String cityName;
    private int provinceId;

    public int getCityId() {
        return cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public int getProvinceId() {
        return provinceId;
    }
}
