/*
 * Installs a process-wide uncaught-exception handler that reports a crash to two tracking calls
 * and then ends the process. instance is the single object, and init stores the Context the
 * reporters use and registers the handler while remembering the previous default. On a crash, a
 * non-null exception is printed and reported before the process is killed, while a null one goes
 * to the previous handler. init must run before any crash, since reportCrash dereferences context
 * with !!.
 */
package com.ralbetra.shop.util

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.os.Process

import com.ralbetra.park.foundation.util.AppUtils
import com.ralbetra.park.foundation.util.BuryPointUtils
import com.ralbetra.park.foundation.util.MyLogger
import com.ralbetra.park.foundation.util.bar.UMengEventUtils
import com.ralbetra.park.industrialpark.data.http.HttpClientUtils
import com.google.gson.JsonObject

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlin.system.exitProcess

class AppCrashHandler private constructor() : Thread.UncaughtExceptionHandler {

    private var previousHandler: Thread.UncaughtExceptionHandler? = null
    private var context: Context? = null

    /**
     * If this is already the default, init only refreshes context, so previousHandler never points
     * at this object and the fallback call cannot loop back here.
     */
    fun init(context: Context) {
        this.context = context
        val old = Thread.getDefaultUncaughtExceptionHandler()
        if (old == this) {
            return
        }
        this.previousHandler = old
        Thread.setDefaultUncaughtExceptionHandler(this)
    }

    // 没有原处理器或异常已上报时直接结束进程，否则交给原处理器
    override fun uncaughtException(thread: Thread?, ex: Throwable?) {
        // With no previous handler nothing is reported and the process is killed at once.
        if (previousHandler != null) {
            if (handleException(ex)) {
                Process.killProcess(Process.myPid())
                exitProcess(1)
            } else {
                previousHandler!!.uncaughtException(thread, ex)
            }
        } else {
            Process.killProcess(Process.myPid())
            exitProcess(1)
        }
    }

    private fun handleException(e: Throwable?): Boolean {
        if (e == null) {
            return false
        }
        e.printStackTrace()
        reportCrash(e)
        return true
    }

    /**
     * The exception message, or an empty string when it has none, goes to both
     * BuryPointUtils.trackPvUv and UMengEventUtils.sendEvent.
     */
    private fun reportCrash(e: Throwable) {
        BuryPointUtils.trackPvUv(
            context!!,
            "崩溃埋点",
            "9172",
            e.message ?: "",
            "",
            "",
            ""
        )
        val map = hashMapOf<String, String>()
        map["message"] = e.message ?: ""
        UMengEventUtils.sendEvent(context!!, "um0160", map)
    }

    @SuppressLint("CheckResult")
    private fun uploadDeviceInfo() {
        val postData = JsonObject()
        postData.addProperty("appType", 1)
        postData.addProperty("appVersion", AppUtils.getVersionName())
        postData.addProperty("deviceBrand", Build.MANUFACTURER)
        postData.addProperty("deviceName", Build.MODEL)
        postData.addProperty(
            "deviceResolutionRatio",
            "${context!!.resources.displayMetrics.widthPixels}*${context!!.resources.displayMetrics.heightPixels}"
        )
        postData.addProperty("deviceVersion", Build.VERSION.RELEASE)
        postData.addProperty(
            "networkType",
            IntenetUtil.getAPPNetTypeName(IntenetUtil.getAPPNetWorkState(context))
        )
        HttpClientUtils.Builder.build().saveCollapse(postData)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                MyLogger.logDebugWithTag("SharePoint", "$it")
            }
    }

    companion object {
        @SuppressLint("StaticFieldLeak")
        val instance = AppCrashHandler()
    }
}
