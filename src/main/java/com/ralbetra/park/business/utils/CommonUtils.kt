/*
 * Builds resize and crop query URLs for images and works out the user's coordinates and city id
 * from JSON that BaseManager stores. It also detects a first run or a new version and opens videos
 * in an external viewer. The location getters parse the stored JSON on every read. Only
 * userLocationCityCode caches its result, and it does so only after a match is found.
 */
package com.ralbetra.park.business.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.webkit.MimeTypeMap
import com.ralbetra.park.business.data.bean.CityVO
import com.ralbetra.park.business.data.bean.ListCityBean
import com.ralbetra.park.foundation.util.AppUtils
import com.ralbetra.park.foundation.util.BaseManager
import com.ralbetra.park.publicview.utils.GsonUtils
import com.ralbetra.park.tools.LocationBean
import java.io.File

object CommonUtils {
    /**
     * 裁剪等比例缩放fit
     * */
    fun getCropFitImageUrl(imageUrl: String, width: Int, height: Int): String {
        // Appends a query that starts with "?" to imageUrl. For example, ("a.jpg", 200, 100) gives
        // "a.jpg?x-oss-process=image/resize,m_mfit,w_200,h_100,g_center/format,jpg".
        return imageUrl + "?x-oss-process=image/resize,m_mfit,w_" + width + ",h_" + height + ",g_center/format,jpg"
    }

    /**
     * 裁剪等比例缩放fill
     * */
    fun getCropFillImageUrl(imageUrl: String, width: Int, height: Int): String {
        // Uses m_fill with centre gravity and limit_0, converts to JPEG and adds bright,15. The
        // height comes before the width in this string.
        return imageUrl + "?x-oss-process=image/resize,m_fill,h_" + height + ",w_" + width + ",g_center,limit_0/format,jpg/bright,15"
    }
    /**
     * 裁剪等比例缩放fill
     * */
    fun getResizeListImageUrl(imageUrl: String, width: Int, height: Int): String {
        // Same fill resize as above but with no gravity or limit_0 setting.
        return imageUrl + "?x-oss-process=image/resize,m_fill,w_" + width + ",h_" + height + "/format,jpg/bright,15"
    }
    /**
     * 裁剪等比例缩放fill
     * */
    fun getCropListImageUrl(imageUrl: String, width: Int, height: Int): String {
        // Crops rather than resizes, centred on the image, to width x height.
        return imageUrl + "?x-oss-process=image/crop,m_fill,w_" + width + ",h_" + height + ",g_center,limit_0/format,jpg/bright,15"
    }

    fun getResizeDetailsImageUrl(imageUrl: String, width: Int, height: Int): String {
        return imageUrl + "?x-oss-process=image/resize,m_fill,w_" + width + ",h_" + height + ",limit_0/format,jpg/bright,15"
    }

    fun getCropDetailsImageUrl(imageUrl: String, width: Int, height: Int): String {
        return imageUrl + "?x-oss-process=image/crop,m_fill,w_" + width + ",h_" + height + ",g_center,limit_0/format,jpg/bright,15"
    }
    val lat: Double
        get() {
            // Both stored JSON values must be present, because the !! operator throws if either is
            // null.
            val loc = GsonUtils.fromJson(BaseManager.userLocation!!, LocationBean::class.java)
            val vo = GsonUtils.fromJson<CityVO>(BaseManager.userSelectCityBean!!, CityVO::class.java)
            // Falls back to the selected city's coordinates when there is no parsed location or
            // when BaseManager.userCity differs from the located city. Otherwise the device
            // latitude is used.
            return if (loc == null || !BaseManager.userCity.equals(loc.city)) vo.lat else loc.latitude
        }

    val lon: Double
        get() {
            val loc = GsonUtils.fromJson(BaseManager.userLocation!!, LocationBean::class.java)
            val vo = GsonUtils.fromJson<CityVO>(BaseManager.userSelectCityBean!!, CityVO::class.java)
            return if (loc == null || !BaseManager.userCity.equals(loc.city)) vo.lon else loc.longitude
        }

    val userFirst: Boolean
        get() {
            // Returns true when no version was stored, or when the stored version differs from
            // AppUtils.getVersionName().
            val first = BaseManager.userFirstVersion
            return if (TextUtils.isEmpty(first)) {
                true
            } else {
                //当前版本号
                val version = AppUtils.getVersionName()
                var bNewVersion = false
                if (first != version) {
                    bNewVersion = true
                }
                bNewVersion
            }
        }

    var userLocationCityCode = ""
        get() {
            // Looks up the id only while the field is empty, by matching the located city name
            // against the cached city list.
            if (TextUtils.isEmpty(field)) {
                val loc = GsonUtils.fromJson(BaseManager.userLocation!!, LocationBean::class.java)
                val citys = GsonUtils.fromJson<ListCityBean>(BaseManager.cacheCity!!, ListCityBean::class.java)
                for (vo in citys.generalCityVOList) {
                    if (vo.cityName == loc.city) {
                        // The first match is cached. If nothing matches, the field stays empty and
                        // the lookup runs again on the next read.
                        field = vo.id.toString()
                        break
                    }
                }
            }
            return field
        }
        set(userLocationCityCode) {
            field = userLocationCityCode
        }

    fun gotoVideoOnLine(context: Context, url: String) {
        val mimeTypeMap = MimeTypeMap.getSingleton()
        // The MIME type is guessed from the URL's extension. An unknown extension gives null,
        // which leaves the intent with no type.
        val extension = MimeTypeMap.getFileExtensionFromUrl(url)
        val mimeType = mimeTypeMap.getMimeTypeFromExtension(extension)
        val intent = Intent(Intent.ACTION_VIEW)
        intent.setDataAndType(Uri.parse(url), mimeType)
        // startActivity throws ActivityNotFoundException if no app handles the intent.
        context.startActivity(intent)
    }

    fun gotoVideoLocation(context: Context, path: String) {
        val intent = Intent(Intent.ACTION_VIEW)
        val uri = Uri.fromFile(File(path))
        intent.setDataAndType(uri, "video/*")
        context.startActivity(intent)
    }
}
