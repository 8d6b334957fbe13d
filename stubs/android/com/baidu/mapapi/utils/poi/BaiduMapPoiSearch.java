/*
 * Part of the Baidu map stand-in (not served): a nearby search is handed to whatever app on the device opens a geo:
 * link (the point and the search key); where none does, it throws, as the SDK does when it can open nothing.
 */
package com.baidu.mapapi.utils.poi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class BaiduMapPoiSearch {

    public static boolean openBaiduMapPoiNearbySearch(PoiParaOption option, Context context) {
        if (option == null || option.center == null || option.key == null) {
            throw new IllegalArgumentException("key and center are required");
        }
        Uri uri = Uri.parse("geo:" + option.center.latitude + "," + option.center.longitude
                + "?q=" + Uri.encode(option.key));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            throw new ActivityNotFoundException("no map app for " + uri);
        }
        context.startActivity(intent);
        return true;
    }

    public static void finish(Context context) {
    }
}
