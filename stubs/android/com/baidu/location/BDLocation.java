/*
 * Stand-in for the Baidu location SDK (a device and a map service, not served): one fix as the SDK delivers it.
 */
package com.baidu.location;

public class BDLocation {
    /** no fix could be had */
    public static final int TypeCriteriaException = 62;
    /** a fix from the network */
    public static final int TypeNetWorkLocation = 161;

    int locType = TypeCriteriaException;
    double latitude = Double.MIN_VALUE;
    double longitude = Double.MIN_VALUE;
    float radius;
    float direction = -1f;
    String country;
    String province;
    String city;
    String district;
    String street;
    String streetNumber;

    public int getLocType() { return locType; }
    public double getLatitude() { return latitude; }
    public double getLongitude() { return longitude; }
    public float getRadius() { return radius; }
    public float getDirection() { return direction; }
    public String getCountry() { return country; }
    public String getProvince() { return province; }
    public String getCity() { return city; }
    public String getDistrict() { return district; }
    public String getStreet() { return street; }
    public String getStreetNumber() { return streetNumber; }
}
