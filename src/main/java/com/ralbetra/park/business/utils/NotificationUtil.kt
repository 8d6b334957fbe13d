/*
 * Shows an in-app popup for an incoming message after a 500 ms delay, over whichever activity is
 * then last in ActivityCollector.names. One NotificationDialog is shared across calls. It is
 * rebuilt only when the top activity changes, and it is left alone while showing, so a message
 * that arrives during that time is dropped.
 */
package com.ralbetra.park.business.utils

import android.app.Activity
import android.os.Handler
import com.ralbetra.park.business.widget.NotificationDialog
import com.ralbetra.park.foundation.util.ActivityCollector
import io.rong.imkit.RongIM
import io.rong.imlib.model.Message

object NotificationUtil {
    const val TAG = "NotificationUtil"
    var dialog: NotificationDialog? = null
    fun notity(message: Message) {
        // Handler() binds to the calling thread's looper, so that thread needs one, and the check
        // runs against the activity stack as it is 500 ms later.
        Handler().postDelayed({
            val activityNames = ActivityCollector.names
            if (null != activityNames && activityNames.isNotEmpty()) {
                // The last name in the collected list is treated as the top activity.
                val topActivityName = activityNames[activityNames.size - 1]
                val objectName = message.objectName
                //不提示消息是自己
                if (message.senderUserId == RongIM.getInstance().getCurrentUserId()) return@postDelayed
                //不提示实时消息，看房消息
                if (objectName == "IM:RealtimeMsg" || objectName == "IM:TakeLookMsg") {
                    return@postDelayed
                }
                //WebActivity 不提示店铺、商品消息
                if (topActivityName == "WebActivity" && (objectName == "IM:ShopMsg" || objectName == "IM:GoodsMsg")) return@postDelayed
                //不提示聊天页
                if (topActivityName == "RongChatActivity") return@postDelayed
                val contextAct = ActivityCollector.getActivity<Activity>(topActivityName)
                if (null != contextAct && !contextAct.isFinishing) {
                    // Rebuilt when no dialog exists or when the old one belongs to a different
                    // activity.
                    if (null == dialog || dialog!!.context !== contextAct) {
                        // Built against the activity on top at that moment and reused for
                        // later messages while that activity stays on top.
                        dialog = NotificationDialog(contextAct).builder()
                    }
                    if (!dialog!!.isShowing()) {
                        // When isException is set, the dialog is hidden instead of showing this
                        // message.
                        if (!dialog!!.isException) {
                            dialog!!.setMessageInfo(message)
                            dialog!!.show()
                        } else {
                            dialog!!.hide()
                        }
                    }
                }
            }
        }, 500)
    }
}
