/*
 * Shows a top-of-screen chat notification banner for an incoming Rong IM message: the sender's
 * avatar, a short name and a one-line summary of the message, which opens the conversation when
 * tapped and closes itself after 2000 ms. builder() must run first, because it inflates the
 * lateinit view and creates the dialog that setMessageInfo(), show() and isShowing() use.
 * setMessageInfo() then fills the views and schedules the auto-hide, and show() displays the
 * dialog. The isException flag links the two: a failed fill sets it, and the next show() dismisses
 * the banner instead of displaying it.
 */
package com.ralbetra.park.business.widget

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import com.ralbetra.park.business.R
import com.ralbetra.park.business.data.bean.rongim.CallingCardBean
import com.ralbetra.park.business.data.bean.rongim.CustomGoodsBean
import com.ralbetra.park.business.data.bean.rongim.CustomShopBean
import com.ralbetra.park.business.utils.NotificationUtil
import com.ralbetra.park.foundation.util.ScreenUtil
import com.ralbetra.park.foundation.util.TextHandleUtils
import com.ralbetra.park.publicview.utils.VerifyUtils
import io.rong.imkit.RongIM
import io.rong.imkit.userInfoCache.RongUserInfoManager
import io.rong.imkit.widget.AsyncImageView
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message
import io.rong.imlib.model.UserInfo
import io.rong.message.GIFMessage
import io.rong.message.HQVoiceMessage
import io.rong.message.ImageMessage
import io.rong.message.SightMessage
import io.rong.message.TextMessage

/**
 * The context must be an Activity, because builder() casts it directly and setMessageInfo() does
 * nothing for any other context.
 */
class NotificationDialog(var context: Context) {

    val TAG = "NotificationDialog"
    private var dialog: Dialog? = null

    private lateinit var view: View
    /**
     * Public and reset by show(), so at most one retry happens for each failed fill before the
     * next show().
     */
    var isException = false

    fun builder(): NotificationDialog {

        // 获取Dialog布局
        view = LayoutInflater.from(context).inflate(R.layout.business_notification_layout, null)
        // 设置Dialog宽高
        view.layoutParams = ViewGroup.LayoutParams(ScreenUtil.getScreenWidth(context as Activity),
                ScreenUtil.getScreenHeight(context as Activity))
        // 获取屏幕宽高
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        // The minimum width is the full display width, so the banner spans the screen even if the
        // dialog theme would wrap its content.
        val width = windowManager.defaultDisplay.width
        view.minimumWidth = width
        // 获取自定义Dialog
        dialog = Dialog(context, R.style.PublicviewNotificationDialogTheme)
        // The click listener and all text are set later on this same view, so it must be inflated
        // here before setMessageInfo() runs.
        dialog?.setContentView(view)
        // 点击外部可关闭
        dialog?.setCanceledOnTouchOutside(true)
        // 获取Dialog布局于窗口位置
        val dialogWindow = dialog?.window
        // 去除半透明背景
        dialogWindow?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        // A dim amount of 0 combined with the cleared flag keeps the screen behind the banner from
        // darkening.
        dialogWindow?.setDimAmount(0F)

        dialogWindow?.run {
            // 设置窗口位置为顶部
            setGravity(Gravity.TOP)
            // 获取布局参数
            val layoutParams = attributes
            // 透明度1-完全不透明 0-完全透明
            layoutParams.alpha = 1f
            // With TOP gravity, offsets of 0 pin the banner flush to the top edge.
            layoutParams.x = 0
            layoutParams.y = 0
            // 保存布局参数
            attributes = layoutParams
        }

        return this
    }

    fun setMessageInfo(message: Message) {
        (context as? Activity)?.runOnUiThread {
            try {
                // 获取用户信息
                val userInfo: UserInfo? = RongUserInfoManager.getInstance().getUserInfo(message.senderUserId)
                // 设置头像
                if (userInfo != null && !VerifyUtils.isBlank(userInfo.portraitUri.toString())) {
                    view.findViewById<AsyncImageView>(R.id.iv_notification_head).setAvatar(userInfo.portraitUri.toString(), R.drawable.rc_default_portrait)
                }
                // 点击事件
                view.setOnClickListener {
                    val bundle = Bundle()
                    bundle.putString("roomId", userInfo?.userId)
                    bundle.putString("roomName", userInfo?.name)
                    // Private chats open by the sender's user id, while group chats open by the
                    // message's targetId. Any other conversation type makes the tap do nothing.
                    if (message.conversationType === Conversation.ConversationType.PRIVATE) {
                        // If userInfo is null, the string templates produce the text "null" for
                        // the id and the name.
                        RongIM.getInstance().startConversation(context, Conversation.ConversationType.PRIVATE, "${userInfo?.userId}", "${userInfo?.name}", bundle)
                    } else if (message.conversationType === Conversation.ConversationType.GROUP) {
                        RongIM.getInstance().startConversation(context, Conversation.ConversationType.GROUP, message.targetId, "${userInfo?.name}", bundle)
                    }
                }
                // 设置昵称
                if (userInfo != null && !VerifyUtils.isBlank(userInfo.name)) {
                    view.findViewById<TextView>(R.id.tv_user_name).text = TextHandleUtils.abbreviate10(userInfo.name)
                } else {
                    // When no user info or name is available, a fixed fallback name is shown
                    // instead.
                    view.findViewById<TextView>(R.id.tv_user_name).text = "示例商城"
                }
                // 设置头部消息内容
                when (message.content) {
                    is TextMessage -> {
                        view.findViewById<TextView>(R.id.tv_msg_content).text = TextHandleUtils.abbreviate15((message.content as TextMessage).content)
                    }
                    is ImageMessage -> {
                        view.findViewById<TextView>(R.id.tv_msg_content).text = "[图片]"
                    }
                    is HQVoiceMessage -> {
                        view.findViewById<TextView>(R.id.tv_msg_content).text = "[语音]"
                    }
                    is SightMessage -> {
                        view.findViewById<TextView>(R.id.tv_msg_content).text = "[小视频]"
                    }
                    is GIFMessage -> {
                        view.findViewById<TextView>(R.id.tv_msg_content).text = "[GIF]"
                    }
                    is HQVoiceMessage -> {
                        view.findViewById<TextView>(R.id.tv_msg_content).text = "[语音]"
                    }
                    is CustomGoodsBean -> {
                        view.findViewById<TextView>(R.id.tv_msg_content).text = "[商品卡片]"
                    }
                    is CustomShopBean -> {
                        view.findViewById<TextView>(R.id.tv_msg_content).text = "[店铺卡片]"
                    }
                    is CallingCardBean -> {
                        view.findViewById<TextView>(R.id.tv_msg_content).text = "[导购名片]"
                    }
                    else -> {
                        view.findViewById<TextView>(R.id.tv_msg_content).text = "您有一条新的消息！"
                    }
                }

                // Every call schedules its own hide, so the retry after an exception adds a second
                // delayed hide.
                view.postDelayed({ hide() }, 2000)
            } catch (e: Exception) {
                // The log records the message's objectName and content so the failing message type
                // can be identified.
                Log.e(TAG, "${message.objectName}----${message.content}")
                e.printStackTrace()
                // Setting the flag makes the next show() dismiss the banner instead of displaying
                // it, then the views are filled again once with the same message.
                if (!isException) {
                    isException = true
                    setMessageInfo(message)
                }
            }
        }
    }


    fun show() {
        try {
            if (this.isException) {
                this.isException = false
                hide()
                return
            }
            // The isShowing check stops show() from being called twice. If builder() was never
            // called, dialog!! throws and the catch only prints the exception.
            if (!dialog!!.isShowing) dialog!!.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun hide() {
        try {
            dialog?.dismiss()
            // The reference stored in NotificationUtil.dialog is cleared on every hide, whether it
            // comes from the timer, an exception or an explicit call.
            NotificationUtil.dialog = null
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun isShowing(): Boolean {
        // Returns false before builder() has created the dialog.
        return dialog?.isShowing ?: false
    }

}
