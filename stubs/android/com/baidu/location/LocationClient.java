/*
 * Stand-in for the Baidu location SDK (a device and a map service, not served). There is no device here: the fix
 * comes from the setting app.location ("latitude,longitude,city[,province[,district[,street]]]"); without it,
 * start() delivers a fix of type 62 (no location), as the SDK does when it finds none. Fixes are delivered on the
 * main looper, as the SDK does.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    public static final String SETTING = "app.location";

    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        started = true;
        final BDLocation location = locate(System.getProperty(SETTING));
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                for (BDAbstractLocationListener l : new ArrayList<>(listeners)) {
                    l.onReceiveLocation(location);
                }
            }
        });
    }

    public void stop() {
        started = false;
    }

    private BDLocation locate(String setting) {
        BDLocation location = new BDLocation();
        if (setting == null || setting.trim().isEmpty()) {
            return location;
        }
        String[] parts = setting.split(",");
        try {
            location.latitude = Double.parseDouble(parts[0].trim());
            location.longitude = Double.parseDouble(parts[1].trim());
        } catch (RuntimeException e) {
            return location;
        }
        location.locType = BDLocation.TypeNetWorkLocation;
        location.radius = 30f;
        if (option.needAddress) {
            location.country = "中国";
            location.city = part(parts, 2);
            location.province = part(parts, 3);
            location.district = part(parts, 4);
            location.street = part(parts, 5);
            location.streetNumber = "";
        }
        return location;
    }

    private static String part(String[] parts, int i) {
        return parts.length > i ? parts[i].trim() : "";
    }
}
