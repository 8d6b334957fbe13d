/*
 * Holds stateless helpers for Android UI code: colouring a keyword in HTML-rendered text,
 * filtering EditText input, summing and deleting the files under a path, formatting a byte count
 * as megabytes, masking and shortening strings, checking installed packages and foreground state,
 * and re-decoding mis-encoded text. No function calls another except getDirSize and
 * deleteRecursively, which call themselves. The object keeps no state, so the functions can be
 * called in any order.
 */
package com.ralbetra.park.foundation.util

import android.app.ActivityManager
import android.content.Context
import android.graphics.Color
import android.text.Html
import android.text.InputFilter
import android.text.Spannable
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.widget.EditText
import java.io.File
import java.math.BigDecimal
import java.nio.charset.Charset

/**
 * Describe:文本处理工具类
 */
object TextHandleUtils {

    /**
     * 根据[mark]高亮文本[text]
     *
     * @param text 需要高亮的文本
     * @param mark 高亮的文本
     */
    fun highlightKeyword(text: String, mark: String): Spanned {
        // The HTML is parsed first and all matching runs on the rendered text, so tags never shift
        // the span offsets: "<b>ab</b>c" renders as "abc", and mark "bc" covers offsets 1 to 3.
        val result = Html.fromHtml(text);
        if (!TextUtils.isEmpty(mark)) {
            if (result.toString().contains(mark)) {
                val length = mark.length
                var start = result.toString().indexOf(mark, 0)
                while (start != -1) {
                    val end = start + length
                    (result as Spannable).setSpan(ForegroundColorSpan(Color.parseColor("#1D85FE")), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    // The search resumes at end, so matches never overlap: text "aaaa" with mark
                    // "aa" colours offsets 0-2 and 2-4 only.
                    start = result.toString().indexOf(mark, end)
                }
            }
        }
        return result
    }

    /**
     * 设置输入框特殊字符过滤
     */
    fun setEditTextInputSpeChat(editText: EditText) {
        // Assigning filters replaces any filters the EditText already had. The filter sees only
        // the inserted range, and returning "" drops the whole insertion if any one character in
        // it is a surrogate (half of a character outside the basic plane, such as most emoji), a
        // space separator or a paragraph separator. Returning null accepts the insertion
        // unchanged. A paste of "ab c" is therefore rejected entirely, not trimmed to "abc".
        editText.filters = arrayOf(InputFilter { source, start, end, _, _, _ ->
            for (i in start until end) {
                val type = Character.getType(source[i])
                //不可见字符或emoji字符
                if (type == Character.SURROGATE.toInt() ||
                        type == Character.SPACE_SEPARATOR.toInt() ||
                        type == Character.PARAGRAPH_SEPARATOR.toInt()) {
                    return@InputFilter ""
                }
            }
            null
        })
    }

    /**
     * 计算文件[file]大小
     */
    fun getDirSize(file: File): Long {
        var size = 0L
        try {
            //如果是目录则递归计算其内容的总大小
            val children = file.listFiles()
            // listFiles gives null for a plain file or an unreadable directory. Iterating that
            // null throws, and the catch returns the sum so far, so a plain file path yields 0,
            // not its length. A failure in a nested call is caught there, so sibling sizes still
            // count.
            for (child in children) {
                if (child.isDirectory) {
                    size += getDirSize(child)
                } else {
                    size += child.length()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return size
    }


    /**
     * 格式化单位
     */
    fun formatMegabytes(size: Long): String {
        val unit = 1024.toDouble()
        // Floating-point division keeps the fraction before rounding half up to two places. For
        // example, 1572864 bytes gives 1.5, printed as "1.50MB".
        return BigDecimal(size / unit / unit).setScale(2, BigDecimal.ROUND_HALF_UP)
                .toPlainString() + "MB"
    }

    /**
     * 递归删除文件夹下的文件
     */
    fun deleteRecursively(filePath: String) {
        // An empty path does nothing. Only plain files are deleted: each directory is walked but
        // left in place, so the tree of empty folders remains after the call.
        if (!TextUtils.isEmpty(filePath)) {
            try {
                val innerFile = File(filePath)
                if (innerFile.isDirectory()) {
                    for (child in innerFile.listFiles()) {
                        deleteRecursively(child.absolutePath)
                    }
                } else {
                    innerFile.delete()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }


    /**
     * 手机号码脱敏，保留前3位与后4位
     */
    fun maskPhoneNumber(number: String?): String {
        if (TextUtils.isEmpty(number)) {
            return ""
        }
        // Inputs shorter than 7 characters come back empty. Longer inputs keep the first 3 and
        // last 4 characters around a fixed "****", so "12345678901" gives "123****8901". The
        // masked part's length is not kept.
        if (number!!.length < 7) {
            return ""
        }
        val before = number.substring(0, 3)
        val after = number.substring(number.length - 4)
        return before + "****" + after
    }

    /**
     * 是否安装微信
     */
    fun isWeChatInstalled(context: Context): Boolean {
        val pm = context.packageManager
        // Every package visible to this app is compared with one fixed package name, and the first
        // match ends the scan.
        val installedApps = pm.getInstalledPackages(0)
        if (installedApps != null) {
            for (installedApp in installedApps) {
                // 遍历所有应用的报名与需要检测的包名做比较
                if (installedApp.packageName == "com.tencent.mm") {
                    return true

                }
            }
        }
        return false
    }

    /**
     * APP是否处于前台唤醒状态
     */
    fun isAppInForeground(context: Context?): Boolean {
        val activityManager = context?.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val packageName = context.packageName
        // A null process list reads as not in the foreground. A process counts only if its name
        // equals the package name exactly, so a process named with a ":suffix" is not matched.
        val appProcesses = activityManager.runningAppProcesses ?: return false
        for (appProcess in appProcesses) {
            if (appProcess.processName == packageName && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true
            }
        }
        return false
    }

    /**
     * 判断当前栈顶的Activity是否为该应用内的Activity
     */
    fun isTopActivityOwn(context: Context?): Boolean {
        var isForeground = false
        val activityManager = context?.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Only the most recent task is requested, and its top activity's package is compared with
        // this app's package. The context must be non-null, and an empty task list throws here.
        val currentComponent = activityManager.getRunningTasks(1)[0].topActivity
        val currentPackageName = currentComponent!!.packageName
        if (currentPackageName == context.packageName) {
            isForeground = true
        }
        return isForeground
    }

    /**
     * 超过5位字符串用省略号代替
     */
    fun abbreviate5(str: String?): String {
        if (str == null || "" == str) {
            return ""
        }
        // Lengths up to 5 come back unchanged. Longer strings keep their first 5 characters plus
        // "...", so "abcdefg" gives "abcde...". The other abbreviate functions follow the same
        // rule with their own limit.
        if (str.length <= 5) {
            return str
        }
        val newStr = str.substring(0, 5)
        return newStr + "..."
    }

    /**
     * 超过4位字符串只保留前4位
     */
    fun truncate4(str: String?): String {
        if (str == null || "" == str) {
            return ""
        }
        // No ellipsis is added here: strings of 4 or more characters keep only their first 4, so
        // "abcdef" gives "abcd".
        if (str.length < 4) {
            return str
        }
        val newStr = str.substring(0, 4)
        return newStr
    }

    /**
     * 超过8位字符串用省略号代替
     */
    fun abbreviate8(str: String?): String {
        if (str == null || "" == str) {
            return ""
        }
        if (str.length <= 8) {
            return str
        }
        val newStr = str.substring(0, 8)
        return newStr + "..."
    }

    /**
     * 超过10位字符串用省略号代替
     */
    fun abbreviate10(str: String?): String {
        if (str == null || "" == str) {
            return ""
        }
        if (str.length <= 10) {
            return str
        }
        val newStr = str.substring(0, 10)
        return newStr + "..."
    }

    /**
     * 超过11位字符串用省略号代替
     */
    fun abbreviate11(str: String?): String {
        if (str == null || "" == str) {
            return ""
        }
        if (str.length <= 11) {
            return str
        }
        val newStr = str.substring(0, 11)
        return newStr + "..."
    }

    /**
     * 超过12位字符串用省略号代替
     */
    fun abbreviate12(str: String?): String {
        if (str == null || "" == str) {
            return ""
        }
        if (str.length <= 12) {
            return str
        }
        val newStr = str.substring(0, 12)
        return newStr + "..."
    }

    /**
     * 超过13位字符串用省略号代替
     */
    fun abbreviate13(str: String?): String {
        if (str == null || "" == str) {
            return ""
        }
        if (str.length <= 13) {
            return str
        }
        val newStr = str.substring(0, 13)
        return newStr + "..."
    }

    /**
     * 超过15位字符串用省略号代替
     */
    fun abbreviate15(str: String?): String {
        if (str == null || "" == str) {
            return ""
        }
        if (str.length <= 15) {
            return str
        }
        val newStr = str.substring(0, 15)
        return newStr + "..."
    }

    /**
     * 超过16位字符串用省略号代替
     */
    fun abbreviate16(str: String?): String {
        if (str == null || "" == str) {
            return ""
        }
        if (str.length <= 16) {
            return str
        }
        val newStr = str.substring(0, 16)
        return newStr + "..."
    }

    /**
     * 超过17位字符串用省略号代替
     */
    fun abbreviate17(str: String?): String {
        if (str == null || "" == str) {
            return ""
        }
        if (str.length <= 17) {
            return str
        }
        val newStr = str.substring(0, 17)
        return newStr + "..."
    }

    /**
     * 修复乱码
     */
    fun fixGarbledText(str: String): String? {
        // The checks run in a fixed order, and the first one that passes decides the result. Text
        // that survives a GB2312 round trip, such as plain ASCII, is returned unchanged before the
        // other checks run.
        if (TextUtils.isEmpty(str)) {
            return ""
        }
        try {
            val isoBytes = str.toByteArray(Charset.forName("GB2312"))
            if (str == String(isoBytes, Charset.forName("GB2312"))) {
                return str
            }
        } catch (ignore: Exception) {
        }

        try {
            // A string with every character at or below U+00FF survives the ISO-8859-1 round trip.
            // Its bytes are then read as UTF-8, so "Ã©" (bytes C3 A9) becomes "é".
            val isoBytes = str.toByteArray(Charset.forName("ISO-8859-1"))
            if (str == String(isoBytes, Charset.forName("ISO-8859-1"))) {
                val utf8Bytes = str.toByteArray(Charset.forName("ISO-8859-1"))
                return String(utf8Bytes, Charset.forName("utf-8"))
            }
        } catch (ignore: Exception) {
        }

        try {
            // GBK is reached only after both earlier checks fail, and it reinterprets its bytes as
            // UTF-8 in the same way. A charset exception in any step is swallowed and the next
            // step runs; if nothing passes, the input is returned as is.
            val isoBytes = str.toByteArray(Charset.forName("GBK"))
            if (str == String(isoBytes, Charset.forName("GBK"))) {
                val utf8Bytes = str.toByteArray(Charset.forName("GBK"))
                return String(utf8Bytes, Charset.forName("utf-8"))
            }
        } catch (ignore: Exception) {
        }

        return str
    }
}
