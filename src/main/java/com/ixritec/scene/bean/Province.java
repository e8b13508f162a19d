package com.ixritec.scene.bean;

import java.util.List;

/**
 * A province of the region list; its cities come with the cities request.
 */
public class Province {
    private int provinceId;
    private String provinceName;
    private List<City> cityList;

    public int getProvinceId() {
        return provinceId;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public List<City> getCityList() {
        return cityList;
    }
}
