/*
 * Opens a map app at a coordinate through an ACTION_VIEW intent, with the app chosen by a type
 * constant. openMap dispatches to one of two launchers. The BAIDU path first asks isAppInstalled
 * whether BAIDU_PACKAGE exists and does nothing if it does not, while the AMAP path starts its
 * intent without that check. Both launchers cast the context to Activity, so callers must pass
 * one.
 */
package com.ralbetra.shop.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import android.util.Log

object MapUtils {
    const val TYPE_AMAP = 0
    const val TYPE_BAIDU = 1
    /**
     * 调用地图APP显示指定位置
     *
     * @param type        0(高德)/1(百度)
     * @param latitude      纬度
     * @param longitude      经度
     */
    fun openMap(context: Context, type: Int, key: String, latitude: Double, longitude: Double) {
        // Any type other than TYPE_AMAP or TYPE_BAIDU falls through, and no map is opened.
        when (type) {
            TYPE_AMAP -> openAmap(context, key, latitude, longitude)
            TYPE_BAIDU -> openBaiduMap(context, key, latitude, longitude)
        }
    }

    private fun openAmap(context: Context, fromAddress: String, latitude: Double, longitude: Double) {
        val intent = Intent()
        intent.action = Intent.ACTION_VIEW
        intent.addCategory(Intent.CATEGORY_DEFAULT)
        Log.i("", latitude.toString()+""+longitude)
        val uri = Uri.parse("androidamap://viewReGeo?sourceApplication=softname&lat=" + latitude + "&lon=" + longitude + "&dev=1")
        intent.data = uri
        (context as Activity).startActivity(intent)
    }

    /**
     * 调用百度地图显示指定位置
     *
     * @param latitude      纬度
     * @param longitude      经度
     */
    fun openBaiduMap(context: Context, key: String, latitude: Double, longitude: Double) {
        if (isAppInstalled(context, BAIDU_PACKAGE)) {
            val intent = Intent("android.intent.action.VIEW")
            // zoom=18 is fixed, and the coordinate is sent as latitude first, then longitude.
            intent.data = Uri.parse("baidumap://map/geocoder?location=$latitude,$longitude&zoom=18")
            (context as Activity).startActivity(intent)
        }
    }

    fun isAppInstalled(context: Context, packagename: String?): Boolean {
        var packageInfo: PackageInfo?
        try {
            packageInfo = context.packageManager.getPackageInfo(packagename, 0)
        } catch (e: Exception) {
            packageInfo = null
            e.printStackTrace()
        }
        // Any exception from getPackageInfo, such as the one thrown for a missing package, is
        // treated as not installed, so the result is true only when package info came back.
        return packageInfo != null
    }

    const val AMAP_PACKAGE = "com.autonavi.minimap"
    const val BAIDU_PACKAGE = "com.baidu.BaiduMap"
}
