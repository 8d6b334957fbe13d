package com.ralbetra.park.tools;

import androidx.annotation.Keep;

@Keep
public class LocationBean {

    public String street;//街道名称
    public String streetNumber;//街道号码
    /**
     * Street followed directly by street number, with no separator.
     */
    public String address;//地址



    public double latitude;//	纬度
    public double longitude;//	经度
    public float radius;//	定位精确度
    public String country;//国家名称
    public String province;//省份名称
    public String city;//城市名称

    public String district;//区县名称
    public String cityCode;//城市编码
    public float direction;//设备方向
    public String netCode;//网络类型: ok:成功，no_network：无网络，lbs_error：手机不能获取基站信息，other_error：其他错误
    public int locType;//定位类型

}
