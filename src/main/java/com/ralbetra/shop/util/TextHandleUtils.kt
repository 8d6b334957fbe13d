/*
 * Stateless helpers gathered in one object: styled text spans, decimal truncation, an input
 * filter, recursive file size and deletion, phone masking, app and process checks, abbreviation
 * and URL query handling. No function keeps state between calls; the two file helpers call
 * themselves once per subdirectory. parseQueryParams is the parser SkipToVrWebUtil.openVrUrl uses
 * to read labelId and console, and normalizeCmsUrl repeats the same splitting to rebuild a URL.
 */
package com.ralbetra.shop.util

import android.app.ActivityManager
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Color
import android.text.Html
import android.text.InputFilter
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StrikethroughSpan
import android.widget.EditText

import java.io.File
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.NumberFormat

object TextHandleUtils {



    /**
     * 划线字体
     */
    fun strikethroughText(txt: String): SpannableString {
        val ss1 = SpannableString(txt)
        ss1.setSpan(StrikethroughSpan(), 0, txt.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // The whole text is struck through, while only its first character is drawn at 70% size.
        ss1.setSpan(RelativeSizeSpan(0.7f), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return ss1
    }

    /**
     * 保留一位小数（double类型）
     */
    fun formatToOneDecimal(d: Double): String {
        // Truncates rather than rounds, toward zero: 3.46 gives "3.4" and -2.79 gives "-2.7".
        val nf = NumberFormat.getNumberInstance()
        // 保留一位小数
        nf.maximumFractionDigits = 1
        // 如果不需要四舍五入，可以使用RoundingMode.DOWN
        nf.roundingMode = RoundingMode.DOWN
        nf.isGroupingUsed = false
        val formatted = nf.format(d)
        // 使用DecimalFormat来强制保留一位小数
        val decimalFormat = DecimalFormat("0.0")
        // The truncated text is parsed back and reformatted with "0.0" because NumberFormat drops
        // trailing zeros, printing 3.0 as "3" where this returns "3.0".
        val formattedNumber = decimalFormat.format(nf.parse(formatted)!!.toDouble())
        return formattedNumber
    }

    /**
     * 保留两位小数（double类型）
     */
    fun formatToTwoDecimals(d: Double): String {
        val nf = NumberFormat.getNumberInstance()
        // 保留两位小数
        nf.maximumFractionDigits = 2
        // 如果不需要四舍五入，可以使用RoundingMode.DOWN
        nf.roundingMode = RoundingMode.DOWN
        nf.isGroupingUsed = false
        val formatted = nf.format(d)
        // 使用DecimalFormat来强制保留两位小数
        val decimalFormat = DecimalFormat("0.00")
        // Same two steps with two places: 2.999 gives "2.99" and 5.1 gives "5.10".
        val formattedNumber = decimalFormat.format(nf.parse(formatted)!!.toDouble())
        return formattedNumber
    }

    /**
     * highlightMark:(替换共同的字符时候变色).
     *
     * @param text 替换文字
     * @param mark 替换字符
     */
    fun highlightMark(text: String, mark: String): Spanned {
        // Match positions come from the parsed text, so they line up with the result.
        var target = Html.fromHtml(text)
        // An empty mark returns the parsed text with no colouring.
        if (!TextUtils.isEmpty(mark)) {
            if (target.toString().contains(mark)) {
                val length = mark.length
                var index = target.toString().indexOf(mark, 0) //其中0为起始搜索位置
                //修改不同的字体颜色
                while (index != -1) {
                    (target as Spannable).setSpan(ForegroundColorSpan(Color.parseColor("#1D85FE")),
                        index,
                        index + length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    // The search resumes after the whole match, so matches never overlap: mark
                    // "aa" in "aaa" colours only the first two characters.
                    index = target.toString().indexOf(mark, index + length)
                }
            }
        }
        return target
    }



    /**
     * Rejects a whole inserted chunk when any character in it is a surrogate (as characters
     * outside the Basic Multilingual Plane, such as most emoji, use), a space separator or a
     * paragraph separator; returning null keeps the input as typed.
     */
    fun setEditTextInputSpeChat(editText: EditText) {
        val emojiFilter = InputFilter { source, start, end, _, _, _ ->
            for (index in start until end) {
                val type = Character.getType(source[index])
                if ((type == Character.SURROGATE.toInt()) || (type == Character.SPACE_SEPARATOR.toInt()) || (type == Character.PARAGRAPH_SEPARATOR.toInt())) {
                    return@InputFilter ""
                }
            }
            null
        }
        // Assigning the array replaces every filter the EditText already had, such as a length
        // limit.
        editText.filters = arrayOf(emojiFilter)
    }

    /**
     * 计算指定目录文件大小
     */
    fun getDirectorySize(file: File): Long {
        var size: Long = 0
        // Any exception, including the one raised when listFiles() gives null for a path that is
        // not a readable directory, is printed and the sum gathered so far is returned.
        try {
            for (listFile in file.listFiles()) {
                if (listFile.isDirectory) {
                    size += getDirectorySize(listFile)
                } else {
                    size += listFile.length()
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
    fun formatFileSize(size: Long): String {
        val divisor = 1024.toDouble()
        // Divides by 1024 twice, rounding half up to two places: 1048576 gives "1.00MB".
        return BigDecimal(size / divisor / divisor).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB"
    }

    /**
     * 删除文件或文件夹
     * @param filePath 文件路径
     */
    fun deleteFileOrDir(filePath: String) {
        // For a directory each child is passed back in by absolute path; the boolean from delete()
        // is ignored and exceptions are only printed.
        if (TextUtils.isEmpty(filePath)) return
        var file: File? = null
        try {
            file = File(filePath)
            if (file.isDirectory) { // 处理目录
                val files = file.listFiles()
                for (i in files.indices) {
                    deleteFileOrDir(files[i].absolutePath)
                }
            } else { // 如果是文件，删除
                file.delete()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 手机号码脱敏
     */
    fun maskPhoneNumber(phoneNumber: String?): String {
        if (TextUtils.isEmpty(phoneNumber)) {
            return ""
        }
        // Values shorter than 7 characters give "", so the 3-character head and 4-character tail
        // never overlap: "12345678901" gives "123****8901".
        if (phoneNumber!!.length < 7) {
            return ""
        }
        val start = phoneNumber.substring(0, 3)
        val end = phoneNumber.substring(phoneNumber.length - 4)
        return "${start}****${end}"
    }

    /**
     * 检查是否安装了微信
     */
    fun isWeChatInstalled(context: Context): Boolean {
        val pm: PackageManager = context.getPackageManager()
        // Scans every installed package for one fixed package name; the flag 0 asks for no extra
        // package details.
        val packageInfos = pm.getInstalledPackages(0)
        var hasInstalled = false
        if (packageInfos != null) {
            for (pInfo in packageInfos) {
                if (pInfo.packageName == "com.tencent.mm") {
                    hasInstalled = true
                    break
                }
            }
        }
        return hasInstalled
    }


    /**
     * Finds this app's process by matching the process name to the package name and returns true
     * only at IMPORTANCE_FOREGROUND; a null process list gives false. The context must not be
     * null, or the cast to ActivityManager fails.
     */
    fun isAppInForeground(context: Context?): Boolean {
        val am =
            context?.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val packageName = context.packageName
        val runningAppProcesses = am.runningAppProcesses
        if (runningAppProcesses != null) {
            for (proInfo in runningAppProcesses) {
                if (proInfo.processName == packageName) {
                    if (proInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {//前台
                        return true
                    }
                }
            }
        }
        return false
    }

    /**
     * Compares the package of the first running task's top activity with this app's, expecting a
     * non-null context and at least one task.
     */
    fun isAppOnTop(context: Context?): Boolean {
        val am =
            context?.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val cn = am.getRunningTasks(1)[0].topActivity
        return context.packageName == cn!!.packageName
    }

    /**
     * Texts shorter than 5 characters come back unchanged; others keep 5 characters plus "...", so
     * "abcde" becomes "abcde...".
     */
    fun abbreviateShort(text: String): String {
        if (text == "") return  ""
        if (text.length < 5) return text
        val shortName = text.substring(0, 5)
        return "$shortName..."
    }

    /**
     * Same rule with a 15-character cut.
     */
    fun abbreviateLong(text: String): String {
        if (text == "") return  ""
        if (text.length < 15) return text
        val shortName = text.substring(0, 15)
        return "$shortName..."
    }

    /**
     * 解析URL参数并存储到Map中
     * @param url 需要解析的URL字符串
     * @return 包含URL参数的Map，没有参数时返回null
     */
    fun parseQueryParams(url: String): HashMap<String, String>?  {
        // Returns null when there is no '?' or it is the first character. Only the part between
        // the first and second '?' is read; values stay undecoded, a key without '=' maps to "", a
        // later duplicate wins and "a=b=c" keeps only "b". "x?labelId=7&console=2" gives labelId=7
        // and console=2.
        val isHas = url.indexOf("?")
        if (isHas>0) {
            val query = url.split("?")[1]
            val params = query.split("&")
            val paramMap = HashMap<String, String>()

            for (param in params) {
                val pair = param.split("=")
                paramMap[pair[0]] = pair.getOrElse(1) { "" }
            }

          return  paramMap
        }else {
            return null
        }
    }
    /**
     * 处理CMS链接，只保留cmsUniqueId参数
     * @param url 原始URL链接
     * @return 处理后的URL链接
     */
    fun normalizeCmsUrl(url: String): String {
        // Keeps only the cmsUniqueId pair: "p?a=1&cmsUniqueId=9" becomes "p?cmsUniqueId=9". A URL
        // without that text, or without a '?' after its first character, is returned as it came.
        if (url.contains("cmsUniqueId")) {
            val isHas = url.indexOf("?")
            if (isHas>0) {
                val query = url.split("?")[1]
                val params = query.split("&")
                val paramMap = HashMap<String, String>()
                for (param in params) {
                    val pair = param.split("=")
                    paramMap[pair[0]] = pair.getOrElse(1) { "" }
                }
                val cmsUniqueId = paramMap["cmsUniqueId"]
                // 重构URL为只包含cmsUniqueId的格式
                return url.split("?")[0] + "?cmsUniqueId=" + cmsUniqueId
            }
        }
        return url
    }


}
