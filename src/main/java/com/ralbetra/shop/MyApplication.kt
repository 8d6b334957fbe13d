/*
 * Sets up the app process: onCreate starts crash reporting, push, one-click login, WebView
 * storage, maps, IM and a crash handler in a fixed order. The lifecycle callbacks track whether a
 * main activity exists and whether an activity is on screen, so an intent stored with
 * setPendingIntent can later be launched from a resumed activity. Memory callbacks shrink caches,
 * and getResources pins the configuration to defaults.
 */
package com.ralbetra.shop

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.ComponentCallbacks2
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.webkit.WebView

import cn.bingoogolapple.swipebacklayout.BGASwipeBackHelper
import cn.jiguang.verifysdk.api.JVerificationInterface
import cn.jpush.android.api.BasicPushNotificationBuilder
import cn.jpush.android.api.JPushInterface

import com.alibaba.android.arouter.launcher.ARouter
import com.baidu.mapapi.CoordType
import com.baidu.mapapi.SDKInitializer
import com.bumptech.glide.Glide
import com.ralbetra.park.business.manager.IMManager
import com.ralbetra.park.business.ui.home.BusinessMainActivity
import com.ralbetra.park.foundation.BaseApp
import com.ralbetra.park.foundation.util.ActivityCollector
import com.ralbetra.shop.ui.home.MainActivity
import com.ralbetra.shop.util.AppCrashHandler
import com.tencent.bugly.crashreport.CrashReport

/**
 *  Application
 */
class MyApplication : BaseApp() {

    private val TAG = "MyApplication"
    /**
     * 挂起的推送
     */
    var pendingIntent: Intent? = null
        /**
         * Anyone can read it, but outside code writes it only through setPendingIntent, which
         * accepts only a non-null intent.
         */
        private set
    /**
     * Activity是否处于可见状态
     */
    private var activityVisible = false
    /**
     * MainActivity是否已经启动
     */
    private var mainActivityAlive = false
    /**
     * 最后处于可见状态Activity
     */
    private lateinit var lastVisibleActivityName: String

    fun isMainActivityAlive(): Boolean {
        return mainActivityAlive
    }

    fun setPendingIntent(intent: Intent) {
        this.pendingIntent = intent
    }


    override fun onCreate() {
        super.onCreate()
        //初始化手势回退功能
        BGASwipeBackHelper.a(this, null)
        // 初始化bugly SDK
        CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false)
        //初始化极光推送
        JPushInterface.setDebugMode(Constant.CURRENT_ENV == Constant.ENV_DEV)
        // Push debug logging is tied to the dev environment; with CURRENT_ENV fixed at prd it
        // stays off, and the same holds for the verification SDK below.
        JPushInterface.init(this)
        val builder = BasicPushNotificationBuilder(this)
        builder.statusBarDrawable = R.mipmap.ic_launcher
        JPushInterface.setDefaultPushNotificationBuilder(builder)//初始化极光推送一键登录
        JVerificationInterface.init(this)
        JVerificationInterface.setDebugMode(Constant.CURRENT_ENV == Constant.ENV_DEV)
        // Must run before any WebView is created in this process, because Android rejects
        // setDataDirectorySuffix once WebView has been initialized.
        configureWebViewSuffix()
        //初始化百度地图
        SDKInitializer.initialize(this)
        SDKInitializer.setCoordType(CoordType.BD09LL)
        // Success is ignored and failure is only logged, so startup continues whether or not the
        // IM token is obtained.
        IMManager.cacheConnectIM(object : IMManager.ResultCallback {
            override fun onSuccess(result: String) {

            }

            override fun onFail(errorCode: Int) {
                Log.e(TAG, "获取Token失败！")
            }

        })

        //App crash handler
        AppCrashHandler.instance.init(this)


    }

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
    }

    override fun onTerminate() {
        super.onTerminate()
        ARouter.getInstance().destroy()
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        // The memory cache is emptied fully only when the UI is hidden; trimMemory then applies
        // Glide's own handling for every level, and the pre-login cache is cleared on each call.
        if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {//20
            Glide.get(this).clearMemory()
        }
        Glide.get(this).trimMemory(level)
        JVerificationInterface.clearPreLoginCache()
    }

    /**
     * Every lookup resets the configuration to defaults, so a system font scale of 1.3, for
     * example, is replaced by 1.0 and text size ignores the user's setting.
     */
    override fun getResources(): Resources {
        val res: Resources = super.getResources()
        val config = Configuration()
        config.setToDefaults()
        res.updateConfiguration(config, res.displayMetrics)
        return res
    }

    override fun onLowMemory() {
        android.os.Process.killProcess(android.os.Process.myPid())
        Glide.get(this).clearMemory()
        super.onLowMemory()
    }

    /**
     * 注册声明周期回调监听
     */
    private fun registerLifecycleCallbacks() {
        registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity?, savedInstanceState: Bundle?) {
                // The main screen is marked alive only when the created activity is MainActivity
                // or BusinessMainActivity and ActivityCollector already lists that class name.
                if ((ActivityCollector.containsActivity(MainActivity::class.java.simpleName) && activity is MainActivity) || (ActivityCollector.containsActivity(BusinessMainActivity::class.java.simpleName) && activity is BusinessMainActivity)) {
                    mainActivityAlive = true
                }

            }

            override fun onActivityStarted(activity: Activity?) {
            }

            override fun onActivityResumed(activity: Activity?) {
                // The visible activity's pause clears activityVisible before the next resume, so
                // once a main activity is alive the next resumed activity launches the intent.
                // Clearing it right after makes it start once.
                if (mainActivityAlive && !activityVisible && null != pendingIntent) {
                    activity?.startActivity(pendingIntent)
                    pendingIntent = null
                }
                lastVisibleActivityName = activity?.javaClass?.simpleName!!
                activityVisible = true
            }

            override fun onActivityPaused(activity: Activity?) {
                // Only the last resumed class, matched by simple name, clears visibility; pausing
                // any other activity leaves the flag set.
                if (activity?.javaClass?.simpleName == lastVisibleActivityName)
                    activityVisible = false
            }

            override fun onActivityStopped(activity: Activity?) {
            }

            override fun onActivitySaveInstanceState(activity: Activity?, outState: Bundle?) {
            }

            override fun onActivityDestroyed(activity: Activity?) {
                if (activity is MainActivity)
                    mainActivityAlive = false
            }

        })
    }

    /**
     * 配置Webview后缀
     */
    private fun configureWebViewSuffix() {
        // From Android P, processes cannot share a WebView data directory, so each secondary
        // process uses its own name as the suffix. The main process, whose name equals the package
        // name, keeps the default directory.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            var processName = getCurrentProcessName(this)
            if (applicationContext.packageName != processName) {
                WebView.setDataDirectorySuffix(processName)
            }
        }
    }


    /**
     * 获取当前进程名称
     */
    private fun getCurrentProcessName(context: Context?): String? {
        // Finds this process by matching its pid against the running app processes, and returns
        // null for a null context or when no entry matches.
        context ?: return null
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val runningAppProcesses: List<ActivityManager.RunningAppProcessInfo> = am.runningAppProcesses
        for (runningAppProcess in runningAppProcesses) {
            if (runningAppProcess.pid == android.os.Process.myPid()) {
                return runningAppProcess.processName
            }
        }
        return null
    }

    /**
     * This process-wide foreground flag is set from outside the class and is separate from
     * activityVisible, which only the lifecycle callbacks update.
     */
    companion object {
        private var sForeground = false

        fun setForeground(foreground: Boolean) {
            sForeground = foreground
        }

        fun isForeground(): Boolean {
            return sForeground
        }
    }

}
