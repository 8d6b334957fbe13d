/*
 * Handles push notifications delivered through the RongCloud push SDK by subclassing its
 * PushMessageReceiver. A click whose extra text is a JSON object with a non-empty targetUrl opens
 * LinkGoActivity with that URL and its landingPageType. An arriving notification is intercepted
 * when its senderId appears in the comma-separated BaseManager.assistantList. Both callbacks log
 * every message field first, and neither keeps state between calls.
 */
package com.ralbetra.park.business.receiver

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.ralbetra.park.business.ui.home.LinkGoActivity
import com.ralbetra.park.foundation.util.BaseManager
import com.ralbetra.park.foundation.util.MyLogger
import io.rong.push.PushType
import io.rong.push.notification.PushMessageReceiver
import io.rong.push.notification.PushNotificationMessage
import org.json.JSONException
import org.json.JSONObject

class SealNotificationReceiver : PushMessageReceiver() {

    private val TAG = "SealNotification"

    /**
     * Returns true only when it has launched LinkGoActivity itself; an empty extra, non-JSON text
     * or a missing targetUrl all return false.
     */
    override fun onNotificationMessageClicked(context: Context, pushType: PushType, pushNotificationMessage: PushNotificationMessage): Boolean {
        MyLogger.logErrorWithTag(TAG, "onNotificationMessageClicked:" +
                "\nPushType:${pushType.name}" +
                "\nobjectName:${pushNotificationMessage.objectName}" +
                "\nsenderId:${pushNotificationMessage.senderId}" +
                "\nsenderName:${pushNotificationMessage.senderName}" +
                "\ntargetId:${pushNotificationMessage.targetId}" +
                "\ntargetUserName:${pushNotificationMessage.targetUserName}" +
                "\ntoId:${pushNotificationMessage.toId}" +
                "\npushTitle:${pushNotificationMessage.pushTitle}" +
                "\npushContent:${pushNotificationMessage.pushContent}" +
                "\npushData:${pushNotificationMessage.pushData}" +
                "\nextra:${pushNotificationMessage.extra}" +
                "\npushId:${pushNotificationMessage.pushId}")
        val extra = pushNotificationMessage.extra
        if (!TextUtils.isEmpty(extra)) {//处理开放平台H5链接跳转
            // JSONObject throws JSONException for text that is not a JSON object, and the click is
            // then not intercepted.
            val jsonObject = try { JSONObject(extra) } catch (e: JSONException) { return false }
            // optString returns an empty string for an absent key, so a JSON object without
            // targetUrl fails the check below and falls through to false.
            val targetUrl = jsonObject.optString("targetUrl")
            val landingPageType = jsonObject.optString("landingPageType")
            if (!TextUtils.isEmpty(targetUrl)) {
                val intent = Intent(context, LinkGoActivity::class.java)
                // The receiver's context is not an Activity, so starting an activity from it needs
                // a new task.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                intent.putExtra("webUrlKey", targetUrl)
                intent.putExtra("webTypeKey", landingPageType)
                context.startActivity(intent)
                return true
            }
        }
        return false
    }

    /**
     * 当收到通知时回调。
     * PushType是产生收到通知的推送平台。
     *
     * @param context 应用上下文。
     * @param pushType 推送平台。
     * @param pushNotificationMessage 通知消息对象。
     * @return 是否拦截了该推送消息。true -- 拦截；false -- 不拦截。
     */
    override fun onNotificationMessageArrived(context: Context, pushType: PushType, pushNotificationMessage: PushNotificationMessage): Boolean {
        MyLogger.logErrorWithTag(TAG, "onNotificationMessageArrived:" +
                "\nPushType:${pushType.name}" +
                "\nobjectName:${pushNotificationMessage.objectName}" +
                "\nsenderId:${pushNotificationMessage.senderId}" +
                "\nsenderName:${pushNotificationMessage.senderName}" +
                "\ntargetId:${pushNotificationMessage.targetId}" +
                "\ntargetUserName:${pushNotificationMessage.targetUserName}" +
                "\ntoId:${pushNotificationMessage.toId}" +
                "\npushTitle:${pushNotificationMessage.pushTitle}" +
                "\npushContent:${pushNotificationMessage.pushContent}" +
                "\npushData:${pushNotificationMessage.pushData}" +
                "\nextra:${pushNotificationMessage.extra}" +
                "\npushId:${pushNotificationMessage.pushId}")
        // An empty senderId skips the assistant check, so such messages are never intercepted.
        val senderId = pushNotificationMessage.senderId
        //不接受客服小助手推送的消息
        if (!TextUtils.isEmpty(senderId)) {
            val assistantList = BaseManager.assistantList
            if (!TextUtils.isEmpty(assistantList)) {
                // With "a,b" and senderId "b", split gives ["a","b"] and the loop matches on "b".
                // Empty segments from input like "a,,b" cannot match, because senderId is already
                // known to be non-empty.
                if (assistantList!!.contains(",")) {
                    val split = assistantList.split(",")
                    for (s in split) {
                        if (senderId == s) {
                            return true
                        }
                    }
                } else if (senderId == assistantList) {
                    return true
                }
            }
        }
        // Reached when no assistant id matches or the list is empty, which leaves the notification
        // un-intercepted.
        return false
    }

}
