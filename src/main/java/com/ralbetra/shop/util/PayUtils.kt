/*
 * Runs an Alipay payment on a background thread and reports the outcome through an AlipayCallBack,
 * on the thread that created this PayUtils. pay stores the callback, payV2 blocks off the main
 * thread, and the result map is posted to handler, which parses it into a PayResult.
 */
package com.ralbetra.shop.util

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Handler
import android.os.Message
import android.text.TextUtils

import com.alipay.sdk.app.PayTask
import com.ralbetra.shop.listener.AlipayCallBack
import com.ralbetra.shop.ui.order.PayResult

class PayUtils {
    private var callBack: AlipayCallBack? = null
    fun pay(activity: Activity, orderInfo: String, alipayCallBack: AlipayCallBack) {
        // Each call replaces the stored callback, so a result is reported to the most recent
        // caller.
        callBack = alipayCallBack
        val payRunnable = Runnable {
            val alipay = PayTask(activity)
            val result = alipay.payV2(orderInfo, true)
            val msg = Message()
            msg.obj = result
            handler.sendMessage(msg)
        }
        val payThread = Thread(payRunnable)
        payThread.start()
    }

    @SuppressLint("HandlerLeak")
    private val handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            val payResult = PayResult()
            payResult.parseResult(msg.obj as Map<String?, String?>)
            // Only resultStatus 9000 counts as success, and every other status, null included,
            // calls onFailure.
            if (TextUtils.equals(payResult.resultStatus, "9000")) {
                if (callBack != null) {
                    callBack!!.onSuccess()
                }
            } else {
                if (callBack != null) {
                    callBack!!.onFailure()
                }
            }
        }
    }
}
