package com.ralbetra.park.foundation.util.bar

import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

/**
 * Status bar for screens that draw under it.
 */
object StatusBarUtil2 {

    /**
     * Lets the content draw under a transparent status bar.
     */
    fun setTranslucentStatus(activity: Activity) {
        val window = activity.window
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        window.statusBarColor = Color.TRANSPARENT
    }

    /**
     * Whether the root view of the content keeps clear of the status bar.
     */
    fun setRootViewFitsSystemWindows(activity: Activity, fitSystemWindows: Boolean) {
        val content = activity.findViewById<ViewGroup>(android.R.id.content)
        val root = content.getChildAt(0) as? ViewGroup ?: return
        root.fitsSystemWindows = fitSystemWindows
    }

    /**
     * Dark (true) or light status bar text; false where the system can't change it.
     */
    fun setStatusBarDarkTheme(activity: Activity?, dark: Boolean): Boolean {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return false
        val decor = activity.window.decorView
        decor.systemUiVisibility = if (dark) {
            decor.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            decor.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        }
        return true
    }

    /**
     * A fully transparent status bar over the content.
     */
    fun setTransparent(activity: Activity) {
        setTranslucentStatus(activity)
        setRootViewFitsSystemWindows(activity, false)
    }
}
