package com.ralbetra.park.foundation.util

import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.WindowManager
import androidx.drawerlayout.widget.DrawerLayout

/**
 * Status bar colour and text mode.
 */
object StatusBarUtil {

    /**
     * Colours the status bar; alpha (0-255) darkens the colour by that much black.
     */
    fun setColor(activity: Activity, color: Int, alpha: Int) {
        val window = activity.window
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = blend(color, alpha)
    }

    /**
     * Dark text on a light status bar.
     */
    fun setLightMode(activity: Activity) = setLightStatusBar(activity, true)

    /**
     * Light text on a dark status bar.
     */
    fun setDarkMode(activity: Activity) = setLightStatusBar(activity, false)

    /**
     * Colours the status bar over a DrawerLayout, which draws under it.
     */
    fun setColorForDrawerLayout(activity: Activity, drawerLayout: DrawerLayout, color: Int) {
        setColor(activity, color, 0)
        drawerLayout.fitsSystemWindows = false
        drawerLayout.setStatusBarBackgroundColor(color)
    }

    private fun setLightStatusBar(activity: Activity, light: Boolean) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return
        val decor = activity.window.decorView
        decor.systemUiVisibility = if (light) {
            decor.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            decor.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        }
    }

    private fun blend(color: Int, alpha: Int): Int {
        if (alpha == 0) return color
        val keep = 1 - alpha / 255f
        return Color.argb(255, (Color.red(color) * keep).toInt(), (Color.green(color) * keep).toInt(),
                (Color.blue(color) * keep).toInt())
    }
}
