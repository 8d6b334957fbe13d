package com.ralbetra.shop.data.bean;

import java.util.List;
import java.util.Map;

/**
 * 省市区数据
 *
 * cityInfoMap holds the cities of each province under the province's areaCode. Either field may
 * be absent from the answer, so both getters can return null.
 */
public class CityDataBean {

    private List<CityBean> provinceInfoList;
    private Map<String, List<CityBean>> cityInfoMap;

    public List<CityBean> getProvinceInfoList() {
        return provinceInfoList;
    }

    public Map<String, List<CityBean>> getCityInfoMap() {
        return cityInfoMap;
    }
}
