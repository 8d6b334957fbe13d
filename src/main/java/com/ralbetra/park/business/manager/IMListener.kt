/*
 * Passes incoming RongIM messages to NotificationUtil.notity and then to each handler registered
 * here. The single instance is built lazily by getInstance, and building it registers it with
 * RongIM, so nothing arrives until getInstance has run once. Handlers are added and removed under
 * a lock on the shared list.
 */
package com.ralbetra.park.business.manager

import android.util.Log
import com.ralbetra.park.business.utils.NotificationUtil
import io.rong.imkit.RongIM
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Message

class IMListener private constructor() : RongIMClient.OnReceiveMessageListener {
    companion object {
        private var imListener: IMListener? = null

        private val imListenerList = ArrayList<OnMyIMReceiveMessageListener>()

        fun getInstance(): IMListener {
            if (imListener == null) {
                imListener = IMListener()
            }

            return imListener!!
        }
    }

    init {
        RongIM.setOnReceiveMessageListener(this)
    }

    override fun onReceived(message: Message, p1: Int): Boolean {
        Log.e("IMManager", "来新消息了：" + message.objectName + "--" + message.senderUserId)
        NotificationUtil.notity(message)
        // The emptiness check reads the list without the lock and only skips the copy when nothing
        // is registered.
        if (imListenerList.isNotEmpty()) {
            // Looping over a copy lets a handler add or remove handlers from inside onHandleMsg
            // without breaking the iteration.
            for (listener in synchronized(imListenerList) { ArrayList(imListenerList) }) {
                listener.onHandleMsg(message)
            }
        }
        return false
    }

    fun addIMListener(listener: OnMyIMReceiveMessageListener) {
        synchronized(imListenerList) { imListenerList.add(listener) }
    }


    fun removeIMListener(listener: OnMyIMReceiveMessageListener) {
        synchronized(imListenerList) { imListenerList.remove(listener) }
    }

    /**消息接收监听器 */
    interface OnMyIMReceiveMessageListener{
        fun onHandleMsg(message: Message?)
    }
}
