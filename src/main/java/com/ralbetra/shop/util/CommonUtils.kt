/*
 * Gathers helpers that read stored location and city data from BaseManager and build image URLs.
 * The coordinate getters and getCityId parse JSON strings held by BaseManager with GsonUtils and
 * force them with !!, so those values must be stored before the helpers run. The URL helpers only
 * append an x-oss-process query after '?' and never inspect imageUrl.
 */
package com.ralbetra.shop.util

import android.text.TextUtils

import com.ralbetra.park.foundation.util.AppUtils
import com.ralbetra.park.foundation.util.BaseManager
import com.ralbetra.park.publicview.utils.GsonUtils
import com.ralbetra.park.tools.LocationBean
import com.ralbetra.park.business.data.bean.CityVO
import com.ralbetra.shop.data.bean.ListCityBean

object CommonUtils {

    /**
     * This is the cache for getCityId, and it stays empty until a city name in the cached list
     * matches the located city.
     */
    var locationCityId: String = ""

    /**
     * 获取纬度；定位城市与用户城市相符时取定位的纬度，否则取所选城市的纬度
     */
    fun getLatitude(): Double {
        val userLocation = GsonUtils.fromJson(BaseManager.userLocation!!, LocationBean::class.java)
        val userSelectCity = GsonUtils.fromJson(BaseManager.userSelectCityBean!!, CityVO::class.java)
        // Falls back to the selected city when there is no location or when userCity does not
        // contain the located city name, so if the device is located in city A while userCity
        // names B, the selected city's lat is used.
        return if (userLocation == null || !BaseManager.userCity!!.contains(userLocation.city))
            userSelectCity.lat else userLocation.latitude
    }

    /**
     * 获取经度
     */
    fun getLongitude(): Double {
        val userLocation = GsonUtils.fromJson(BaseManager.userLocation!!, LocationBean::class.java)
        val userSelectCity = GsonUtils.fromJson(BaseManager.userSelectCityBean!!, CityVO::class.java)
        return if (userLocation == null || !BaseManager.userCity!!.contains(userLocation.city))
            userSelectCity.lon else userLocation.longitude
    }

    /**
     * 获取oss-图片指定宽高-原图比例-居中显示
     */
    fun getFitImageUrl(imageUrl: String, width: Int, height: Int): String {
        // For example, ("a.jpg", 200, 100) gives
        // "a.jpg?x-oss-process=image/resize,m_mfit,w_200,h_100,g_center/format,jpg", and unlike
        // its siblings it adds no bright,15 step.
        return "$imageUrl?x-oss-process=image/resize,m_mfit,w_$width,h_$height,g_center/format,jpg"
    }

    /**
     * 获取oss-图片指定高度-居中裁剪显示
     */
    fun getCropHeightUrl(imageUrl: String, width: Int, height: Int): String {
        return "$imageUrl?x-oss-process=image/crop,m_fill,h_$height,w_$width,g_center,limit_0/format,jpg/bright,15"
    }

    /**
     * 获取缩略图地址
     */
    fun getThumbnailUrl(imageUrl: String?): String {
        // Unlike the sized helpers, the crop here is fixed at 400 by 400.
        return "$imageUrl?x-oss-process=image/crop,m_fill,h_400,w_400,g_center,limit_0/format,jpg/bright,15"
    }

    /**
     * 获取oss-图片指定长和宽-保持比例-不居中裁切显示
     */
    fun getFillImageUrl(imageUrl: String, width: Int, height: Int): String {
        return "$imageUrl?x-oss-process=image/resize,m_fill,w_$width,h_$height/format,jpg/bright,15"
    }

    /**
     * 获取oss-图片指定长和宽-不拉伸-居中显示
     */
    fun getCenterCropUrl(imageUrl: String, width: Int, height: Int): String {
        return "$imageUrl?x-oss-process=image/crop,m_fill,w_$width,h_$height,g_center,limit_0/format,jpg/bright,15"
    }

    /**
     * 获取需要裁切且拉伸的图片
     */
    fun getLimitResizeUrl(imageUrl: String, width: Int, height: Int): String {
        return "$imageUrl?x-oss-process=image/resize,m_fill,w_$width,h_$height,limit_0/format,jpg/bright,15"
    }

    fun getCropFillUrl(imageUrl: String, width: Int, height: Int): String {
        return "$imageUrl?x-oss-process=image/crop,m_fill,w_$width,h_$height,g_center,limit_0/format,jpg/bright,15"
    }

    fun isVersionChanged(): Boolean {
        val firstVersion = BaseManager.userFirstVersion
        // Returns true when the stored first version is empty or differs from the current version
        // name.
        return TextUtils.isEmpty(firstVersion) || firstVersion != AppUtils.getVersionName()
    }

    fun getCityId(): String {
        // Once a match is cached, the JSON is not parsed again. With no match it returns the empty
        // string and searches again on the next call.
        if (TextUtils.isEmpty(locationCityId)) {
            val userLocation = GsonUtils.fromJson(BaseManager.userLocation!!, LocationBean::class.java)
            val cityListVOS =
                GsonUtils.fromJson(BaseManager.cacheCity!!, ListCityBean::class.java).generalCityVOList
            for (vo in cityListVOS) {
                if (vo.cityName == userLocation.city) {
                    locationCityId = vo.id.toString()
                    return locationCityId
                }
            }
        }
        return locationCityId
    }

}
