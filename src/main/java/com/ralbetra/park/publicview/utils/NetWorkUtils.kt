package com.ralbetra.park.publicview.utils

import android.content.Context
import android.net.ConnectivityManager
import com.ralbetra.park.foundation.BaseApp

/**
 * 网络状态工具类
 */
object NetWorkUtils {

    /**
     * Whether the active network is connected. Reads BaseApp.appContext, so it throws if called
     * before the application's onCreate.
     */
    @Suppress("DEPRECATION")
    fun isNetworkAvailable(): Boolean {
        val manager = BaseApp.appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return manager.activeNetworkInfo?.isConnected == true
    }
}
