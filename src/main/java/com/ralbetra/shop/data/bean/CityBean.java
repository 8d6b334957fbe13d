package com.ralbetra.shop.data.bean;

/**
 * One province or city of CityDataBean; both fields may be null.
 */
public class CityBean {

    private String areaName;
    private String areaCode;

    public String getAreaName() {
        return areaName;
    }

    public String getAreaCode() {
        return areaCode;
    }
}
