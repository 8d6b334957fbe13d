/*
 * Wraps the Baidu location SDK to get a single location fix and hand it to a caller as a
 * LocationBean. The process-wide instance keeps one shared static LocationClient. startLocation
 * replaces that client, registers a listener and sets the options; startClient then starts it. The
 * listener stops the client on the first result it receives, fills a LocationBean and passes it to
 * the caller's OnLocationListener.
 */
package com.ralbetra.park.tools;

import android.content.Context;
import android.location.LocationManager;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 定位
 */

public class LocationClientUtils {

    private static final String TAG = "LocationClientUtils";

    private static LocationClientUtils instance;

    private static int locationCount = 0;
    /**
     * Static and shared by every caller; each startLocation call replaces it after stopping the
     * previous one.
     */
    private static LocationClient locationClient;

    private LocationClientUtils() {


    }

    /**
     * Creates the instance lazily; the lock stops two threads from each building one.
     */
    public static synchronized LocationClientUtils getInstance() {
        if (instance == null) {
            instance = new LocationClientUtils();
        }
        return instance;
    }

    /**
     * Only prepares the client and does not start it, so callers must call startClient afterwards.
     * A listener given to an earlier call is left on the stopped old client and gets no further
     * results.
     */
    public LocationClient startLocation(Context context, final OnLocationListener listener) {
        stopClient();
        locationClient = new LocationClient(context);// 声明LocationClient类

        locationClient.registerLocationListener(new BDAbstractLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {


                // Stopping before anything else makes each start a one-shot request: after the
                // first result no more updates arrive until startClient is called again.
                stopClient();

                LocationBean locationBean = new LocationBean();

                locationBean.radius = location.getRadius();//	定位精确度
                locationBean.direction = location.getDirection();//	设备方向

                //返回码
                locationBean.locType = location.getLocType();

                //网络类型: ok:成功，no_network：无网络，lbs_error：手机不能获取基站信息，other_error：其他错误
                locationBean.netCode = toNetCode(locationBean.locType);

                //国家名称
                locationBean.country = location.getCountry();

                //省份名称
                locationBean.province = location.getProvince();


                //城市名称
                locationBean.city = location.getCity();
                //纬度
                locationBean.latitude = location.getLatitude();
                //经度
                locationBean.longitude = location.getLongitude();

                //区县名称
                locationBean.district = location.getDistrict();


                //街道名称
                locationBean.street = location.getStreet();
                //街道号码
                locationBean.streetNumber = location.getStreetNumber();
                // Joined with no separator, so street "X Road" and number "12" give "X Road12"; a
                // null part appears as the text "null".
                locationBean.address = locationBean.street + locationBean.streetNumber;

                // Runs on whatever thread the SDK uses to deliver results; the listener must not
                // be null.
                listener.onLocationReceived(locationBean);

            }
        });

        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式：高精度
        //LocationMode.Hight_Accuracy：高精度；
        // LocationMode. Battery_Saving：低功耗；
        // LocationMode. Device_Sensors：仅使用设备；

        option.setCoorType("bd09ll");//设置返回经纬度坐标类型
        //gcj02：国测局坐标；
        //bd09ll：百度经纬度坐标；
        //bd09：百度墨卡托坐标；

        option.setIsNeedAddress(true);//设置需要地址信息

        /**
         *  设置是否打开gps进行定位
         *  设置是否使用gps
         */
        option.setOpenGps(true);

        option.setLocationNotify(true);
        /**
         *  设置定位需要地址描述
         */
        option.setIsNeedLocationDescribe(true);
        /**
         * 设置需要poi结果，可以在BDLocation
         * .getPoiList里获得
         */
        option.setIsNeedLocationPoiList(true);
        /**
         * 定位SDK内部是一个service，并放到了独立进程。
         * 设置是否在stop的时候杀死这个进程
         */
        option.setIgnoreKillProcess(false);
        /**
         * 设置是否收集CRASH信息
         */
        option.SetIgnoreCacheException(true);
        /**
         * 设置是否需要过滤GPS仿真结果，参数为false即需要过滤
         */
        option.setEnableSimulateGps(false);
        // The options must be set before startClient, since start uses whatever option object is
        // set at that point.
        locationClient.setLocOption(option);

        return locationClient;
    }

    /**
     * Does nothing if startLocation has not been called yet or the client is already running.
     */
    public void startClient() {
        if (locationClient != null && !locationClient.isStarted()) {
            locationClient.start();
        }

    }

    /**
     * Does nothing if no client has been created yet; it is also called from inside the result
     * callback.
     */
    public void stopClient() {
        if (locationClient != null) {
            locationClient.stop();
        }
    }

    /**
     * 判断GPS是否启用
     *
     * @param context
     * @return true 表示开启
     */
    public boolean isGpsEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Checks only the GPS provider, so this returns false when GPS is off even if network
        // location is available.
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Several codes share one result, and any code not listed, including a negative one, falls
     * through to "other_error".
     */
    private String toNetCode(int locType) {
        // 定位返回码转换为网络状态：62、63、66 -> no_network，161 -> ok，167 -> lbs_error，其余 -> other_error

        String netCode;
        switch (locType) {
            case 62:
            case 63:
                netCode = "no_network";
                break;
            case 161:
                netCode = "ok";
                break;
            case 66:
                netCode = "no_network";
                break;
            case 167:
                netCode = "lbs_error";
                break;
            default:
                netCode = "other_error";
                break;
        }

        return netCode;

    }

    public interface OnLocationListener {
        void onLocationReceived(LocationBean location);
    }

}
