package com.ralbetra.park.publicview.utils

import android.annotation.SuppressLint
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.regex.Pattern

object DateUtils {

    /**
     * [format]
     * (Format) y: 年; M: 月; d:日; H:时; m:分; s:秒; S:毫秒; E:周; a:Am/PM; h: 12小时; K:12小时; k: 24小时
     * (Symbol)(Location)(Type)(Example)
     * G           Text         AD
     * y           Year         1996; 96
     * M / L       Month        July; Jul; 07
     * w           Number       27
     * W           Number       2
     * D           Number       189
     * d           Number       10
     * F           Number       2
     * E           Text         Tuesday; Tue
     * a           Text         PM
     * H           Number       0          0-23
     * k           Number       24
     * K           Number       0           0-11
     * h           Number       12
     * m           Number       30
     * s           Number       55
     * S           Number       978
     * z           General time zone        Pacific Standard Time; PST; GMT-08:00
     * Z           RFC 822 time zone        -0800
     */

    /**
     * 2017-04-14 01:48:59
     *
     * 发表、归档、修改等，都用精确时间
     */
    const val DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss"

    /**
     * 2017-04-14 01:48
     */
    const val DATE_TIME_MINUTE_FORMAT = "yyyy-MM-dd HH:mm"

    /**
     * 2017-04-14 01:48:59
     *
     * 发表、归档、修改等，都用精确时间, 12小时制
     */
    const val DATE_TIME_12H_FORMAT = "yyyy-MM-dd hh:mm:ss"

    /**
     * 2017-04-14
     *
     * 简单的日期显示
     */
    const val DATE_FORMAT = "yyyy-MM-dd"


    /**
     * 2017年01月01日
     */
    const val DATE_CHINESE_FORMAT = "yyyy年MM月dd日"


    /**
     * 10月12日 14:10
     */
    const val MONTH_DAY_TIME_CHINESE_FORMAT = "MM月dd日 HH:mm"

    /**
     * 10-12 10:30
     */
    const val MONTH_DAY_TIME_FORMAT = "MM-dd HH:mm"


    /**
     * Matches digits laid out as yyyy-MM-dd HH:mm:ss. find() accepts the match anywhere in the
     * string, with any whitespace between date and time.
     */
    private val pattern =
        Pattern.compile("([0-9]{4})-([0-9]{2})-([0-9]{2})[\\s]+([0-9]{2}):([0-9]{2}):([0-9]{2})")

    /**
     * 将时间字符串转化成Calendar对象
     * DateUtils.parseCalendar("2012-01-02 12:30:45")
     *
     * @return Calendar
     */
    private fun parseCalendar(dateString: String): Calendar? {
        val matcher = pattern.matcher(dateString)
        val calendar = Calendar.getInstance()
        return if (matcher.find()) {
            val year = if (null == matcher.group(1)) 0 else Integer.parseInt(matcher.group(1))
            val month =
                if (null == matcher.group(2)) 0 else Integer.parseInt(matcher.group(2)) - 1
            val day = if (null == matcher.group(3)) 0 else Integer.parseInt(matcher.group(3))

            val hour = if (null == matcher.group(4)) 0 else Integer.parseInt(matcher.group(4))
            val minute = if (null == matcher.group(5)) 0 else Integer.parseInt(matcher.group(5))
            val second = if (null == matcher.group(6)) 0 else Integer.parseInt(matcher.group(6))
            // set leaves milliseconds alone, so they keep the value from the current time.
            calendar.set(year, month, day, hour, minute, second)
            calendar
        } else {
            // No match gives null instead of a partly set Calendar.
            null
        }
    }

    /**
     * 根据已知时间戳返回日历对象
     *
     * @param time
     * @return
     */
    private fun toCalendar(time: Long): Calendar {
        // Uses the default time zone and locale.
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = time
        return calendar
    }

    /**
     * 根据已知时间戳返回对应日期格式
     *
     * 刚刚
     * 5分钟前
     * 15分钟前
     * 半小时前
     * 1小时前
     * 2小时前
     * yyyy-MM-dd HH:mm:ss
     *
     * @param time
     * @return 格式化后的时间
     */
    fun formatRelativeTime(time: Long): String? {
        val calendar = toCalendar(time)
        if (null != calendar) {
            val currentCalendar = Calendar.getInstance()
            // A time in the future makes un negative, so it shows as 刚刚.
            val un = currentCalendar.timeInMillis - calendar.timeInMillis
            val nian: Int = currentCalendar.get(Calendar.YEAR)
            val yue: Int = currentCalendar.get(Calendar.MONTH)
            val ri: Int = currentCalendar.get(Calendar.DAY_OF_MONTH)

            // Upper bounds are inclusive. Exactly 5 minutes is 刚刚, and 5 minutes plus 1 ms is
            // 5分钟前.
            if (un <= 300000L) {
                return "刚刚"
            } else if (un > 300000L && un <= 15 * 60 * 1000) {
                return "5分钟前"
            } else if (un > 15 * 60 * 1000 && un <= 30 * 60 * 1000) {
                return "15分钟前"
            } else if (un > 30 * 60 * 1000 && un <= 60 * 60 * 1000) {
                return "半小时前"
            } else if (un > 60 * 60 * 1000 && un <= 2 * 60 * 60 * 1000) {
                return "1小时前"
            } else {
                currentCalendar.set(nian, yue, ri, 0, 0, 0)
                return if (un > 2 * 60 * 60 * 1000 && un <= 3 * 60 * 60 * 1000) {
                    "2小时前"
                } else {
                    // Anything over 3 hours falls back to the full date with HH.
                    formatFullDateTime(time)
                }
            }
        }
        return ""
    }

    @SuppressLint("SimpleDateFormat")
    fun formatDate(time: Long): String {
        // Each call builds its own formatter, so no SimpleDateFormat is shared between threads.
        return SimpleDateFormat(DATE_FORMAT).format(time)
    }

    @SuppressLint("SimpleDateFormat")
    fun formatChineseDate(time: Long): String {
        return SimpleDateFormat(DATE_CHINESE_FORMAT).format(time)
    }


    @SuppressLint("SimpleDateFormat")
    fun formatFullDateTime(time: Long): String {
        // HH runs 0-23, so 00:30 shows as 00:30.
        return SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(time)
    }

    @SuppressLint("SimpleDateFormat")
    fun formatMonthDay(time: Long): String {
        return SimpleDateFormat("MM-dd").format(time)
    }

    @SuppressLint("SimpleDateFormat")
    fun formatMonthDayTimeChinese(time: Long): String {
        return SimpleDateFormat("MM月dd日 HH:mm").format(time)
    }

    @SuppressLint("SimpleDateFormat")
    fun formatDotDate(time: Long): String {
        return SimpleDateFormat("yyyy.MM.dd").format(time)
    }

    @SuppressLint("SimpleDateFormat")
    fun formatYearMonth(time: Long): String {
        return SimpleDateFormat("yyyy/MM").format(time)
    }

    /**
     * 从一个日期格式转化到另一个日期格式
     *
     * @param source
     * [time]
     * @param formatOriginal
     * [old  format]
     * @param formatTarget
     * [target  format]
     *
     * @return [string]
     */
    fun convertFormat(source: String, formatOriginal: String, formatTarget: String): String {
        // An invalid pattern throws here, outside the try. Only ParseException is caught, and then
        // source is returned unchanged.
        val format = SimpleDateFormat(formatOriginal)
        val format2 = SimpleDateFormat(formatTarget)
        return try {
            val date =
                format.parse(source)
            format2.format(date)
        } catch (e: ParseException) {
            e.printStackTrace()
            source
        }
    }

    /**
     * 根据时间格式和时间字符串获取时间戳
     *
     * @param timeStr 时间字符串
     * @param pattern 时间格式
     * @return
     */
    fun parseToMillis(timeStr: String, pattern: String): Long {
        var d: Date?
        try {
            val sdf = SimpleDateFormat(pattern)
            // parse reads from the start and ignores trailing text, so "2020-01-02 extra" parses
            // with yyyy-MM-dd.
            d = sdf.parse(timeStr)
            return d.time
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        // 0 on failure is the same value as the epoch itself.
        return 0
    }

    /**
     * 获取当前时间
     *
     * @return 时间搓
     */
    fun currentMillis(): Long {
        return System.currentTimeMillis()
    }

    fun threeMonthsLaterMillis(): Long {
        val m = Date()
        val currentTime = Calendar.getInstance()
        currentTime.time = m
        // Adding months clamps the day. November 30 becomes February 28 or 29.
        currentTime.add(Calendar.MONTH, 3)
        return currentTime.timeInMillis
    }

}
