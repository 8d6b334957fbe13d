/*
 * Converts between dp and pixels using the display density, and reads the pixel size of an
 * activity's default display.
 */
package com.ralbetra.park.foundation.util

import android.app.Activity
import android.content.Context
import android.util.DisplayMetrics

object ScreenUtil {
    fun dp2px(context: Context, dpValue: Float): Int {
        val scale = context.resources.displayMetrics.density
        // Adding 0.5 before truncating rounds to the nearest pixel: at density 2.0, 10.3dp gives
        // 20.6 + 0.5 = 21.1, so 21.
        return (dpValue * scale + 0.5f).toInt()
    }

    fun px2dp(context: Context, pxValue: Float): Int {
        val scale = context.getResources().getDisplayMetrics().density
        return (pxValue / scale + 0.5f).toInt()
    }

    /**
     * @return 获取屏幕宽度
     */
    fun getScreenWidth(activity: Activity): Int {
        val metric = DisplayMetrics();
        // Fills metric in place from the default display of the activity's window.
        activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
//        这里的 width 就是屏幕的宽度像素大小
        return metric.widthPixels;
    }

    /**
     * @return 获取屏幕高度
     */
    fun getScreenHeight(activity: Activity): Int {
        val metric = DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
        // 这里的 height 就是屏幕的高度像素大小
        return metric.heightPixels;
    }

}
