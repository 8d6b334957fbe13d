/*
 * Finds the running Application by reflection on android.app.ActivityThread, with no Context
 * needed. Any failure is logged and gives null.
 */
package com.ralbetra.park.publicview

import android.app.Application
import com.ralbetra.park.foundation.util.MyLogger

object AppHelper {
    fun currentApplication(): Application? {
        try {
            val activityThreadClass = Class.forName("android.app.ActivityThread")
            val getApplicationMethod = activityThreadClass.getMethod("currentActivityThread")
            getApplicationMethod.isAccessible = true
            // The method is static, so the receiver is null. A null result makes the next line
            // throw, which is caught and gives null.
            val currentActivityThread = getApplicationMethod.invoke(null)
            val getApplication = currentActivityThread.javaClass.getMethod("getApplication")
            return getApplication.invoke(currentActivityThread) as Application
        } catch (e: Exception) {
            MyLogger.logException(e)
        }
        return null
    }
}
