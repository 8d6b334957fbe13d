/*
 * Shows centered custom toasts inflated from one layout, in short and long forms, with or without
 * an icon. All public show methods share lastShowTime, so a toast requested within 1500 ms of the
 * last one shown is dropped, whichever method asks. The time is updated only after a toast is
 * actually shown. Each show builds a new Toast through one of three private builders, which also
 * store it in currentToast.
 */
package com.ralbetra.park.foundation.util

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.ralbetra.park.foundation.R

/**
 *  @describe toast工具类
 */
object ToastUtil {

    /**
     * toast类型：带图标 / 无图标
     */
    private const val TYPE_ICON = 1
    private const val TYPE_PLAIN = 2

    /**
     * 两次toast之间的最小间隔(毫秒)
     */
    private const val MIN_INTERVAL_MS = 1500L

    /**
     * 上次显示Toast时间
     */
    private var lastShowTime = 0L
    /**
     * Holds the most recently built toast; both the builders and the show methods assign it.
     */
    private var currentToast: Toast? = null

    /**
     * This method does not reject blank hints, unlike the other show methods.
     */
    fun showToast(hint: String?, context: Context) {
        val now = System.currentTimeMillis()
        // lastShowTime starts at 0, so the first call passes. Calls inside the window are dropped,
        // not queued, and do not extend it: after a toast at 0 ms, calls at 1000 and 1400 ms are
        // ignored, and one at 1500 ms shows.
        if (now - lastShowTime < MIN_INTERVAL_MS) {
            return
        }
        currentToast = createIconToast(TYPE_ICON, hint, context)
        currentToast?.show()
        lastShowTime = now
    }

    fun showPlainToast(hint: String?, context: Context) {
        val now = System.currentTimeMillis()
        if (now - lastShowTime < MIN_INTERVAL_MS) {
            return
        }
        if (isBlank(hint)) {
            return
        }
        currentToast = createIconToast(TYPE_PLAIN, hint, context)
        currentToast?.show()
        lastShowTime = now
    }

    fun showSuccessToast(hint: String?, context: Context) {
        if (isBlank(hint)) {
            return
        }
        val now = System.currentTimeMillis()
        if (now - lastShowTime < MIN_INTERVAL_MS) {
            return
        }
        currentToast = createIconToast(TYPE_PLAIN, hint, context)
        currentToast?.show()
        lastShowTime = now
    }

    fun showLongPlainToast(hint: String?, context: Context) {
        if (isBlank(hint)) {
            return
        }
        val now = System.currentTimeMillis()
        if (now - lastShowTime < MIN_INTERVAL_MS) {
            return
        }
        currentToast = createPlainToast(TYPE_PLAIN, hint, context)
        currentToast?.show()
        lastShowTime = now
    }

    fun showLongSuccessToast(hint: String?, context: Context) {
        if (isBlank(hint)) {
            return
        }
        val now = System.currentTimeMillis()
        if (now - lastShowTime < MIN_INTERVAL_MS) {
            return
        }
        currentToast = createSuccessToast(TYPE_PLAIN, hint, context)
        currentToast?.show()
        lastShowTime = now
    }


    @SuppressLint("InflateParams")
    private fun createIconToast(type: Int, hint: String?, context: Context): Toast? {

        val toastView = LayoutInflater
                .from(context)
                .inflate(R.layout.foundation_toast, null)

        val ivIcon: ImageView = toastView.findViewById(R.id.foundation_toast_icon) as ImageView
        val tvMsg: TextView = toastView.findViewById(R.id.foundation_toast_tv_msg) as TextView

        // Only TYPE_ICON changes the icon; otherwise it keeps the visibility the layout declares.
        if (type == TYPE_ICON) {
            ivIcon.visibility = View.VISIBLE
        }
        tvMsg.text = hint
        currentToast = Toast(context)
        currentToast?.setGravity(Gravity.CENTER, 0, 0)
        currentToast?.duration = Toast.LENGTH_SHORT
        currentToast?.view = toastView
        return currentToast
    }

    @SuppressLint("InflateParams")
    private fun createPlainToast(type: Int, hint: String?, context: Context): Toast? {

        val toastView = LayoutInflater
                .from(context)
                .inflate(R.layout.foundation_toast, null)

        val ivIcon: ImageView = toastView.findViewById(R.id.foundation_toast_icon) as ImageView
        val tvMsg: TextView = toastView.findViewById(R.id.foundation_toast_tv_msg) as TextView
        tvMsg.text = hint
        currentToast = Toast(context)
        currentToast?.setGravity(Gravity.CENTER, 0, 0)
        // This builder differs from createIconToast only in its long duration and in never
        // touching the icon.
        currentToast?.duration = Toast.LENGTH_LONG
        currentToast?.view = toastView
        return currentToast
    }

    @SuppressLint("InflateParams")
    private fun createSuccessToast(type: Int, hint: String?, context: Context): Toast? {

        val toastView = LayoutInflater
                .from(context)
                .inflate(R.layout.foundation_toast, null)

        val ivIcon: ImageView = toastView.findViewById(R.id.foundation_toast_icon) as ImageView
        val tvMsg: TextView = toastView.findViewById(R.id.foundation_toast_tv_msg) as TextView

        tvMsg.text = hint
        // The success builder always shows the icon with a success image and uses the long
        // duration.
        ivIcon.visibility = View.VISIBLE
        ivIcon.setImageResource(R.mipmap.coupon_get_success_icon)
        currentToast = Toast(context)
        currentToast?.setGravity(Gravity.CENTER, 0, 0)
        currentToast?.duration = Toast.LENGTH_LONG
        currentToast?.view = toastView
        return currentToast
    }

    /**
     * 判断字符串是否是空、"null"或者null
     */
    fun isBlank(str: String?): Boolean {
        if (null == str) {
            return true
        }
        // Only the exact text "null" matches; " null " does not, because this check runs before
        // trimming.
        if ("null" == str) {
            return true
        }
        val strLen: Int = str.length
        var pos = 0
        var end = strLen - 1
        var startOff = false
        // 去掉首尾小于等于空格的字符
        while (pos <= end) {
            // Characters up to ' ' (space and control characters) are trimmed, first from the
            // front, then from the back. For "  \t " the front scan passes every character, so the
            // trimmed text is empty and the result is true. For " a " it is "a", so the result is
            // false.
            val match = (if (!startOff) str[pos] else str[end]) <= ' '
            if (!startOff) {
                if (!match) {
                    startOff = true
                } else {
                    pos++
                }
            } else {
                if (!match) {
                    break
                }
                end--
            }
        }
        val strTrim = str.subSequence(pos, end + 1).toString()

        return strTrim.isEmpty()
    }
}
