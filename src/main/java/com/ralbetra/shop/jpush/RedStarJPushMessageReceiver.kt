/*
 * Receives JPush callbacks, logs the main ones, and keeps a launcher badge count in a
 * companion-object counter that all receiver instances share. An arrived notification raises the
 * counter and applies it through ShortcutBadger. An opened notification starts MainActivity as a
 * new task when TextHandleUtils.isAppOnTop reports false, then lowers the counter or, at zero,
 * clears the badge. The counter lives only in process memory, so it starts at zero in a new
 * process.
 */
package com.ralbetra.shop.jpush

import android.content.Context
import android.content.Intent

import cn.jpush.android.api.CmdMessage
import cn.jpush.android.api.CustomMessage
import cn.jpush.android.api.JPushMessage
import cn.jpush.android.api.NotificationMessage
import cn.jpush.android.service.JPushMessageReceiver

import com.ralbetra.park.foundation.util.MyLogger
import com.ralbetra.shop.ui.home.MainActivity
import com.ralbetra.shop.util.TextHandleUtils

import me.leolin.shortcutbadger.ShortcutBadger

/**
 * 极光推送服务 回调 接收消息
 */


class RedStarJPushMessageReceiver : JPushMessageReceiver() {
    companion object {
        private const val TAG = "RedStarJPushMessageReceiver_Tag"
        /**
         * 桌面图标徽章
         */
        private var badgeCount = 0

        /**
         * Returns the counter as last changed by the notification callbacks or by setBadgeCount.
         */
        fun getBadgeCount() = RedStarJPushMessageReceiver.badgeCount

        /**
         * Replaces the counter only; the launcher badge keeps its old number until the next
         * arrived or opened notification applies the value.
         */
        fun setBadgeCount(badgeCount: Int) {
            RedStarJPushMessageReceiver.badgeCount = badgeCount
        }
    }

    /**
     * Custom messages are only logged and do not change the badge.
     */
    override fun onMessage(context: Context?, customMessage: CustomMessage?) {
        super.onMessage(context, customMessage)
        MyLogger.logDebugWithTag(TAG, "onMessage:" + customMessage)
    }

    override fun onRegister(context: Context?, registrationId: String?) {
        super.onRegister(context, registrationId)
        MyLogger.logDebugWithTag(TAG, "onRegister:" + registrationId)
    }

    override fun onCommandResult(context: Context?, cmdMessage: CmdMessage?) {
        super.onCommandResult(context, cmdMessage)
        MyLogger.logDebugWithTag(TAG, "onCommandResult:" + cmdMessage)
    }

    override fun onNotifyMessageArrived(context: Context?, notificationMessage: NotificationMessage?) {
        super.onNotifyMessageArrived(context, notificationMessage)
        // Each arrival adds one to the badge, so three unopened notifications show 3.
        MyLogger.logDebugWithTag(TAG, "onNotifyMessageArrived:" + notificationMessage)

        /*接收消息 badgeCount +1*/
        badgeCount++
        ShortcutBadger.applyCount(context, badgeCount)
    }

    override fun onNotifyMessageOpened(context: Context?, notificationMessage: NotificationMessage?) {
        super.onNotifyMessageOpened(context, notificationMessage)
        MyLogger.logDebugWithTag(TAG, "onNotifyMessageOpened:" + notificationMessage)
        /*点击通知， 如果程序没有启动则自动启动 主界面*/
        if (!TextHandleUtils.isAppOnTop(context)) {
            // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a receiver
            // context rather than from an Activity.
            val intentMain = Intent(context, MainActivity::class.java)
            intentMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // If the context is null, nothing is launched, and the badge steps below still run.
            context?.startActivity(intentMain)
        }
        /*打开消息 badgeCount -1*/
        if (badgeCount > 0) {
            // The pre-decrement applies the new value, so a count of 3 is stored and shown as 2.
            ShortcutBadger.applyCount(context, --badgeCount)
        } else {
            // Reached only when the counter is zero or below, for example after setBadgeCount(-1).
            // It is reset to zero and the badge is removed.
            badgeCount = 0
            ShortcutBadger.removeCount(context)
        }
    }

    override fun onNotifyMessageDismiss(context: Context?, notificationMessage: NotificationMessage?) {
        super.onNotifyMessageDismiss(context, notificationMessage)
        MyLogger.logDebugWithTag(TAG, "onNotifyMessageDismiss:" + notificationMessage)
    }

    /**
     * The tag and alias result callbacks only defer to the base implementation.
     */
    override fun onTagOperatorResult(context: Context?, jPushMessage: JPushMessage?) {
        super.onTagOperatorResult(context, jPushMessage)
    }

    override fun onCheckTagOperatorResult(context: Context?, jPushMessage: JPushMessage?) {
        super.onCheckTagOperatorResult(context, jPushMessage)
    }

    override fun onAliasOperatorResult(context: Context?, jPushMessage: JPushMessage?) {
        super.onAliasOperatorResult(context, jPushMessage)
    }
}
