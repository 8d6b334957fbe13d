/*
 * Stateless helpers that format numbers and build sized or struck-through text for prices and
 * coupons. The string helpers cut text, drop a zero fraction or truncate to one or two decimals
 * without rounding up. The SpannableString helpers set a different RelativeSizeSpan on each part
 * of the text. couponSub and couponDiscount return null for text shorter than two characters.
 */
package com.ralbetra.park.business.utils

import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.RelativeSizeSpan
import android.text.style.StrikethroughSpan

import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.NumberFormat

//数字处理工具
object TextChangeUtils {
    //最多显示长度
    fun maxShowText(txt : String, maxNum : Int): String {
        var text : String = txt
        // The "..." is added after maxNum characters, so the result can be three longer:
        // ("abcdef", 4) gives "abcd...".
        if(text.length > maxNum){
            text = text.substring(0, maxNum) + "..."
        }
        return text
    }

    //数字处理，如 5.0变成5
    fun changeNumber(num: Double): String {
        val intNum = num.toInt()
        // toInt truncates, so a non-zero difference means a fraction: 5.0 gives "5", 5.5 gives
        // "5.5".
        return if (num - intNum != 0.0) {
            num.toString()
        } else {
            intNum.toString()
        }
    }

    //线 划线
    fun deleteLineText(txt : String): SpannableString {
        val spannableStr = SpannableString(txt)
        val span= StrikethroughSpan()
        spannableStr.setSpan(span, 0, txt.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        if (txt.isNotEmpty()) {
            // The guard is needed because the range 0..1 would be out of bounds on an empty
            // string.
            spannableStr.setSpan(RelativeSizeSpan(0.7f), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return spannableStr
    }
    //字符变大
    fun couponSub(txt: String) : SpannableString?{
        if(txt.length>=2){
            val spannableStr = SpannableString(txt)
            // For "a20", "a" keeps normal size and "20" is drawn 1.5 times as large.
            spannableStr.setSpan(RelativeSizeSpan(1.0f), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannableStr.setSpan(RelativeSizeSpan(1.5f), 1, txt.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            return spannableStr
        }
        return null
    }
    fun couponDiscount(txt: String) : SpannableString?{
        if(txt.length>=2){
            val spannableStr = SpannableString(txt)
            // Every character except the last is 1.5 times larger, and the last is 1.1 times: in
            // "85x", "85" is larger than "x".
            spannableStr.setSpan(RelativeSizeSpan(1.5f), 0, txt.length-1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannableStr.setSpan(RelativeSizeSpan(1.1f), txt.length-1, txt.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            return spannableStr
        }
        return null
    }
    fun couponDefault(txt: String) : SpannableString{
        val spannableStr = SpannableString(txt)
        // Empty text is returned without a span.
        if(!TextUtils.isEmpty(txt)){
            spannableStr.setSpan(RelativeSizeSpan(0.7f), 0, txt.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return spannableStr
    }
    fun couponDefaultTxt(txt: String): String {
        // A line break goes after the fifth character: "abcdefg" becomes "abcde\nfg", while five
        // or fewer are returned unchanged.
        if(txt.length > 5){
            val txt1 = txt.substring(0,5)
            val txt2 = txt.substring(5,txt.length)
            return txt1 + "\n" + txt2
        }
        return txt
    }

    //小数点后一位，向下取整
    fun decimalNum(d: Double): String {
        val format = NumberFormat.getNumberInstance()
        //设置返回的小数部分所允许的最大位数
        format.maximumFractionDigits = 1
        //设置只向下取整
        format.roundingMode = RoundingMode.DOWN
        //返回值如果很大，不使用逗号间隔
        format.isGroupingUsed = false
        // RoundingMode.DOWN truncates toward zero: 3.79 gives "3.7" and -3.79 gives "-3.7".
        val str = format.format(d)
        //DecimalFormat("0.0")，表示该格式的小数最多1位，最少1位
        val dcm = DecimalFormat("0.0").format(format.parse(str).toDouble())
        return dcm
    }

    //小数点后二位
    fun decimalNum2(d: Double): String {
        val format = NumberFormat.getNumberInstance()
        format.maximumFractionDigits = 2
        format.roundingMode = RoundingMode.DOWN
        format.isGroupingUsed = false
        // The same truncation to two decimals: 2.999 gives "2.99", and 2.5 is padded to "2.50" on
        // the next line.
        val str = format.format(d)
        val dcm = DecimalFormat("0.00").format(format.parse(str).toDouble())
        return dcm
    }
}
