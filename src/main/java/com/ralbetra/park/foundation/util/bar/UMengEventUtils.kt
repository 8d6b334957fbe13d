/*
 * Sends a custom analytics event through MobclickAgent. It sends the event bare when no map is
 * given, or with a copied attribute map whose values are capped at 256 characters.
 */
package com.ralbetra.park.foundation.util.bar

import android.content.Context

import com.umeng.analytics.MobclickAgent

import java.util.HashMap

/**
 *  description :友盟统计事件工具类
 */
object UMengEventUtils {

    /**
     * @param eventId 自定义事件的ID
     * @param hashMap 自定义事件的属性和取值集合，超过256个字符的取值会被截断
     * */
    fun sendEvent(context: Context, eventId: String, map: Map<String, Any?>? = null) {
        if (map == null) {
            MobclickAgent.onEvent(context, eventId)
        } else {
            val hashMap = HashMap<String, Any>()
            for (mutableEntry in map.entries) {
                val value = mutableEntry.value
                val key = mutableEntry.key
                val valueStr = value.toString()
                // A null value is stored as the string "null", because Kotlin's toString on a null
                // reference returns that text.
                hashMap[key] = value ?: valueStr
                // A longer value is replaced by its first 256 characters as a String, so a
                // 300-character value keeps only 256 characters.
                if (valueStr.length > 256) {
                    val newStr = valueStr.substring(0, 256)
                    hashMap[key] = newStr
                }
            }
            MobclickAgent.onEventObject(context, eventId, hashMap)
        }
    }
}
