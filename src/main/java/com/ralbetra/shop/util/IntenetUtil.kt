package com.ralbetra.shop.util

import android.content.Context
import android.net.ConnectivityManager
import android.telephony.TelephonyManager

/**
 * Network type of the device, as a code and as a name for reports.
 */
object IntenetUtil {
    const val NETWORK_NONE = 0
    const val NETWORK_WIFI = 1
    const val NETWORK_2G = 2
    const val NETWORK_3G = 3
    const val NETWORK_4G = 4
    const val NETWORK_MOBILE = 5

    /**
     * The current connection: NETWORK_NONE when there is none (or no context), NETWORK_WIFI, or a
     * mobile generation taken from the network subtype.
     */
    @Suppress("DEPRECATION")
    fun getAPPNetWorkState(context: Context?): Int {
        val manager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            ?: return NETWORK_NONE
        val info = manager.activeNetworkInfo
        if (info == null || !info.isConnected) return NETWORK_NONE
        return when (info.type) {
            ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_ETHERNET -> NETWORK_WIFI
            ConnectivityManager.TYPE_MOBILE -> when (info.subtype) {
                TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_EDGE,
                TelephonyManager.NETWORK_TYPE_CDMA, TelephonyManager.NETWORK_TYPE_1xRTT,
                TelephonyManager.NETWORK_TYPE_IDEN -> NETWORK_2G
                TelephonyManager.NETWORK_TYPE_UMTS, TelephonyManager.NETWORK_TYPE_EVDO_0,
                TelephonyManager.NETWORK_TYPE_EVDO_A, TelephonyManager.NETWORK_TYPE_HSDPA,
                TelephonyManager.NETWORK_TYPE_HSUPA, TelephonyManager.NETWORK_TYPE_HSPA,
                TelephonyManager.NETWORK_TYPE_EVDO_B, TelephonyManager.NETWORK_TYPE_EHRPD,
                TelephonyManager.NETWORK_TYPE_HSPAP -> NETWORK_3G
                TelephonyManager.NETWORK_TYPE_LTE -> NETWORK_4G
                else -> NETWORK_MOBILE
            }
            else -> NETWORK_MOBILE
        }
    }

    fun getAPPNetTypeName(state: Int): String {
        return when (state) {
            NETWORK_WIFI -> "WIFI"
            NETWORK_2G -> "2G"
            NETWORK_3G -> "3G"
            NETWORK_4G -> "4G"
            NETWORK_MOBILE -> "MOBILE"
            else -> "NONE"
        }
    }

    /**
     * The largest value of the array; for an empty array the result is Int.MIN_VALUE.
     */
    fun findMax(values: IntArray): Int {
        var max = Int.MIN_VALUE
        for (value in values) {
            if (value > max) max = value
        }
        return max
    }
}
