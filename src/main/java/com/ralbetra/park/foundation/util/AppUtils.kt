/*
 * Gathers helpers that read app and device information from the package manager, system settings
 * and the telephony service, mostly through the application context held by BaseApp. Package
 * lookups catch any exception and fall back to null, an empty string or 0 instead of throwing. The
 * telephony calls log failures through MyLogger and also fall back. The synchronized getters lock
 * on this object, so they never run at the same time as each other.
 */
package com.ralbetra.park.foundation.util

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.telephony.TelephonyManager

import com.ralbetra.park.foundation.BaseApp

object AppUtils {

    /**
     * 根据ID获得资源文件中的字符串
     *
     * @param id 资源ID
     * @return 字符串
     */
    fun getStringResource(id: Int): String? {
        // Resolves against the application context, so the string follows the app configuration
        // rather than any activity's.
        return BaseApp.appContext.getString(id)
    }

    /**
     * 获取应用程序名称
     */
    @Synchronized
    fun getAppName(context: Context): String? {
        try {
            val packageManager = context.packageManager
            val packageInfo = packageManager.getPackageInfo(
                    context.packageName, 0)
            // labelRes is 0 when the manifest label is a literal string, and getString(0) then
            // throws, so the method returns null.
            val labelRes = packageInfo.applicationInfo.labelRes
            return context.resources.getString(labelRes)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }

    /**
     * 获取当前应用的版本名称
     * @return 应用的版本名称
     */
    @Synchronized
    fun getVersionName(): String {
        try {
            val packageInfo = BaseApp.appContext.packageManager.getPackageInfo(BaseApp.appContext.packageName, 0)
            return packageInfo.versionName
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }

    /**
     * 获取当前应用的版本号
     * @return 应用的版本号
     */
    @Synchronized
    fun getVersionCode(context: Context): Int {
        try {
            val packInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            return packInfo.versionCode
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return 0
    }

    /**
     * 获取应用程序报名
     */
    @Synchronized
    fun getPackageName2(context: Context): String? {
        try {
            val packageManager = context.packageManager
            val packageInfo = packageManager.getPackageInfo(
                    context.packageName, 0)
            // On success this is the same package name that was passed in, and null if the lookup
            // throws.
            return packageInfo.packageName
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }

    /**
     * 获取android_id
     */
    fun getAndroidId(): String {
        // ANDROID_ID is a per-device value, and since Android 8 it differs per app signing key and
        // user.
        return Settings.Secure.getString(BaseApp.appContext.contentResolver, Settings.Secure.ANDROID_ID)
    }


    /**
     * 通过TelephonyManager获取设备唯一标识码dev_id[IMEI,MEID/ESN]
     * @param context Activity or Context
     * @return DeviceId
     */
    @SuppressLint("MissingPermission")
    fun getDeviceId2(context: Context): String {
        try {
            // Without phone-state permission the call throws a SecurityException, which is logged
            // and turned into an empty string.
            return (context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).deviceId
        } catch (e: Exception) {
            MyLogger.logError(e.message ?: e.toString())
        }

        return ""
    }

    /**
     * 检测是否有SIM卡
     * @param context Activity or Context
     * @return false 没有sim卡，true 有sim卡
     */
    @SuppressLint("MissingPermission")
    fun hasSimCard(context: Context): Boolean {
        try {
            // A missing telephony service makes the !! below throw, which the catch turns into
            // false.
            val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
            val simSno = tm!!.simSerialNumber
            // Only a non-null, non-empty serial counts as a SIM being present.
            return if (simSno != null && simSno != "") {
                true
            } else {
                false
            }
        } catch (e: Exception) {
            MyLogger.logError(e.message ?: e.toString())
        }

        return false
    }

    //打电话
    fun dialPhone(context: Context, phone: String) {
        // ACTION_DIAL only opens the dialer with the number filled in, and the user places the
        // call, so no call permission is needed.
        val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone"))
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        // Any context works here, since the intent is started in a new task.
        context.startActivity(intent)
    }
}
