/*
 * Builds analytics models filled with time, device, screen, app, user and location fields, and
 * sends them through a BuryClient on one of three paths. A caller first gets a model from
 * createModel, may change it, then passes it to reportPage, reportClick or reportEvent. Each of
 * these sets a path marker, fills its own extra fields and hands the model to the matching client
 * method. Screen size and the client are fixed when the instance is built, and the userId given to
 * the constructor goes into every model.
 */
package com.ralbetra.park.foundation.util

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import androidx.annotation.Keep
import com.ralbetra.burylib.BuryClient
import com.ralbetra.burylib.BuryModel
import com.ralbetra.park.foundation.BaseApp
import com.google.gson.Gson
import com.mcxiaoke.packer.helper.PackerNg
import java.text.SimpleDateFormat
import java.util.Date

class BuryUtil(private var userId: String?) {
    private val version = "1.0"

    private var client: BuryClient
    private val screenHeight: Int
    private val screenWidth: Int


    init {
        // The collect endpoint is the app.server system property with "/data-c/collect/" appended
        // when that property is set, and a fixed default address otherwise.
        client = BuryClient.getInstance(System.getProperty("app.server")?.let { "$it/data-c/collect/" } ?: "https://datacenter.example/data-c/collect/")
        // Screen size is read once from the application resources, so models built later reuse
        // these values even if the display changes.
        val displayMetrics = BaseApp.appContext.resources.displayMetrics
        screenHeight = displayMetrics.heightPixels
        screenWidth = displayMetrics.widthPixels
    }

    fun createModel(mContext: Context, service: String, title: String): BuryModel {
        val model = BuryModel()
        // ts holds epoch milliseconds as a string, while tr holds a formatted local time taken
        // from a second clock read.
        model.setTs(System.currentTimeMillis().toString())
        model.setTr(getCurrentTime())
        model.setService(service)
        model.setP_title(title)
        model.setP_item("")
        model.setP_url("")
        model.setR_url("")
        model.setVersion(version)
        // userId may be null and is passed unchanged to both u_id and u_guid.
        model.setU_id(userId)
        model.setU_mid(getAndroidId(mContext.applicationContext))
        model.setU_guid(userId)
        model.setD_browser("app")
        model.setD_os("Android")
        model.setD_os_version(Build.VERSION.RELEASE)
        model.setD_model(Build.MODEL)
        model.setD_mark(Build.BRAND)
        // Concatenating with an empty string gives the plain decimal text, so a width of 1080
        // becomes "1080".
        model.setD_prixel_x("" + screenWidth.toString())
        model.setD_prixel_y("" + screenHeight.toString())
        model.setApp_v(getAppVersion())
        model.setU_phone(BaseManager.cachedUserMobile)
        model.setTenant_id("vr_store")
        // p_v1 carries the market value that PackerNg reads for this context.
        model.p_v1 = PackerNg.getMarket(mContext)
        model.p_v2 = "prd"
        model.p_v3 = ""


        // BaseManager.userLocation must be non-null here, because the !! operator throws
        // otherwise; its JSON text is parsed into BuryLocationBean.
        val bean =
            Gson().fromJson(BaseManager.userLocation!!, BuryLocationBean::class.java)
        if (bean != null) {

            model.setL_country(bean.country)
            model.setL_city(bean.city)
            model.setL_province(bean.province)
            // GPS is written as longitude then latitude in braces, so 116.4 and 39.9 give
            // "{116.4,39.9}".
            model.setL_gps("{" + bean.longitude + "," + bean.latitude + "}")
            model.setL_dist(bean.district)
        } else {
            model.setL_country("")
            model.setL_city("")
            model.setL_province("")
            model.setL_gps("")
            model.setL_dist("")
        }

        model.setP_x("")
        model.setP_y("")
        return model
    }

    /**
     * 页面访问行为打点
     */
    fun reportPage(buryModel: BuryModel) {
        // "P" marks a page visit; referrer keyword, source, app_b and IP are cleared before
        // strikerP sends the model.
        buryModel.path = "P"
        buryModel.setR_keyword("")
        buryModel.setR_from("")
        buryModel.setApp_b("")
        buryModel.setL_ip("")
        client.strikerP(buryModel)
    }

    /**
     * 页面点击行为打点
     */
    fun reportClick(buryModel: BuryModel) {
        // "F" marks a click; the event is fixed to "click" with an empty action length before
        // strikerF.
        buryModel.path = "F"
        buryModel.setP_even("click")
        buryModel.setP_action_length("")
        client.strikerF(buryModel)
    }


    /**
     * 事件行为打点
     */
    fun reportEvent(buryModel: BuryModel) {
        // "Z" marks a generic event, and no other field is changed before strikerZ.
        buryModel.path = "Z"
        client.strikerZ(buryModel)
    }


    @SuppressLint("HardwareIds")
    private fun getAndroidId(context: Context): String {
        // Reads the device's ANDROID_ID secure setting, which is stored as u_mid.
        return Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
    }

    /**
     * Returns the versionName of the package named by AppUtils.getPackageName2, or "" after
     * printing the stack trace when that package is not found.
     */
    private fun getAppVersion(): String {
        return try {
            val packageInfo =
                BaseApp.appContext.packageManager.getPackageInfo(
                    AppUtils.getPackageName2(
                        BaseApp.appContext
                    ), 0
                )
            packageInfo!!.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            ""
        }
    }

    private fun getCurrentTime(): String {
        // A new formatter is made on each call, with the date and time joined by a dash and no
        // time zone in the text.
        val sim = SimpleDateFormat("yyyy-MM-dd-HH:mm:ss")
        return sim.format(Date(System.currentTimeMillis()))
    }

    @Keep
    data class BuryLocationBean(
        var locType: Int = 0,
        var netCode: String,
        var country: String,
        var province: String,
        var city: String,
        var district: String,
        var street: String,
        var streetNumber: String,
        var address: String,
        var latitude: Double,
        var longitude: Double
    )
}
