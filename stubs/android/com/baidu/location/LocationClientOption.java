/*
 * Stand-in for the Baidu location SDK (not served): the options a LocationClient is given. The stand-in has no
 * device to tune, so it only keeps them.
 */
package com.baidu.location;

public class LocationClientOption {
    public enum LocationMode { Hight_Accuracy, Battery_Saving, Device_Sensors }

    LocationMode locationMode = LocationMode.Hight_Accuracy;
    String coorType = "gcj02";
    boolean needAddress;

    public void setLocationMode(LocationMode mode) { locationMode = mode; }
    public void setCoorType(String type) { coorType = type; }
    public void setIsNeedAddress(boolean need) { needAddress = need; }
    public void setOpenGps(boolean open) { }
    public void setLocationNotify(boolean notify) { }
    public void setIsNeedLocationDescribe(boolean need) { }
    public void setIsNeedLocationPoiList(boolean need) { }
    public void setIgnoreKillProcess(boolean ignore) { }
    public void SetIgnoreCacheException(boolean ignore) { }
    public void setEnableSimulateGps(boolean enable) { }
}
