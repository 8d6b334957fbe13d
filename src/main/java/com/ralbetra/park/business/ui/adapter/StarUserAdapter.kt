/*
 * Binds each StarUserBean into a conversation row showing the avatar, the abbreviated username, a
 * preview of the latest message and its formatted time. The preview comes from the RongIM private
 * conversation keyed by imAccount. onCreateViewHolder inflates the row layout, and ViewHolder
 * fills it in onBindViewHolder from the datas list the base adapter passes in. Tapping a row
 * registers the IM extension plugins, then opens that private conversation with roomId and
 * roomName in a Bundle.
 */
package com.ralbetra.park.business.ui.adapter

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ralbetra.park.business.R
import com.ralbetra.park.business.data.bean.StarUserBean
import com.ralbetra.park.business.data.bean.rongim.CustomGoodsBean
import com.ralbetra.park.business.data.bean.rongim.CustomShopBean
import com.ralbetra.park.business.manager.IMManager
import com.ralbetra.park.foundation.BaseApp
import com.ralbetra.park.foundation.ui.adapter.CommonRecyclerAdapter
import com.ralbetra.park.foundation.ui.adapter.CommonRecyclerHolder
import com.ralbetra.park.foundation.util.TextHandleUtils
import io.rong.calllib.RongCallCommon
import io.rong.calllib.message.CallSTerminateMessage
import io.rong.imkit.RongIM
import io.rong.imkit.utils.RongDateUtils
import io.rong.imkit.widget.AsyncImageView
import io.rong.imlib.model.Conversation
import io.rong.message.GIFMessage
import io.rong.message.HQVoiceMessage
import io.rong.message.ImageMessage
import io.rong.message.SightMessage
import io.rong.message.TextMessage

/**
 * IM对话列表
 *
 */
class StarUserAdapter(context: Context, list: List<StarUserBean>?) :
        CommonRecyclerAdapter<StarUserBean>(context, list) {
    /**
     * mInflater comes from the base adapter and is force-unwrapped, so it must be non-null by the
     * time the RecyclerView asks for holders.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommonRecyclerHolder<StarUserBean> {
        return ViewHolder(mInflater!!.inflate(R.layout.rc_item_star_conversation, parent, false))
    }

    inner class ViewHolder(itemView: View) :
            CommonRecyclerHolder<StarUserBean>(itemView) {

        /**
         * Views are looked up by id on every bind rather than cached. Every text view is written
         * on each path, so a recycled row never keeps the previous user's preview or time.
         */
        override fun onBindViewHolder(position: Int, datas: ArrayList<StarUserBean>) {

            try {
                val bean = datas[position]
                val icon = itemView.findViewById<AsyncImageView>(R.id.rc_left)
                icon.setAvatar(bean.avatarUrl, R.drawable.rc_default_portrait)
                val tv_user_name = itemView.findViewById<TextView>(R.id.tv_user_name)
                tv_user_name.text = TextHandleUtils.abbreviate17(bean.username)

                // The row is looked up as a private conversation keyed by imAccount. When none
                // exists, the content and time views are cleared.
                val conversation = RongIM.getInstance().getConversation(Conversation.ConversationType.PRIVATE, bean.imAccount)
                if (conversation != null) {
                    val messageContent = conversation.latestMessage
                    // The preview is chosen by the concrete type of the latest message. Text shows
                    // its content, while media, card and call types show a fixed bracketed label.
                    // Any other type, including a null latest message, clears the field.
                    if (messageContent is TextMessage) {
                        itemView.findViewById<TextView>(R.id.tv_msg_content).text = messageContent.content
                    } else if (messageContent is ImageMessage) {
                        itemView.findViewById<TextView>(R.id.tv_msg_content).text = "[图片]"
                    } else if (messageContent is SightMessage) {
                        itemView.findViewById<TextView>(R.id.tv_msg_content).text = "[小视频]"
                    } else if (messageContent is GIFMessage) {
                        itemView.findViewById<TextView>(R.id.tv_msg_content).text = "[GIF]"
                    } else if (messageContent is HQVoiceMessage) {
                        itemView.findViewById<TextView>(R.id.tv_msg_content).text = "[语音]"
                    } else if (messageContent is CustomGoodsBean) {
                        itemView.findViewById<TextView>(R.id.tv_msg_content).text = "[商品卡片]"
                    } else if (messageContent is CustomShopBean) {
                        itemView.findViewById<TextView>(R.id.tv_msg_content).text = "[店铺卡片]"
                    } else if (messageContent is CallSTerminateMessage) {
                        // A call-end message is labelled as a video call only when its media type
                        // is VIDEO; every other media type is shown as a voice call.
                        if (messageContent.mediaType == RongCallCommon.CallMediaType.VIDEO) {
                            itemView.findViewById<TextView>(R.id.tv_msg_content).text = "[视频通话]"
                        } else {
                            itemView.findViewById<TextView>(R.id.tv_msg_content).text = "[语音通话]"
                        }
                    } else {
                        itemView.findViewById<TextView>(R.id.tv_msg_content).text = ""
                    }
                    val receivedTime = conversation.receivedTime
                    // The time shown is the conversation's receivedTime, formatted by RongIM's
                    // conversation-list date helper with the item's context.
                    itemView.findViewById<TextView>(R.id.tv_msg_sendtime).text = RongDateUtils.getConversationListFormatDate(
                            conversation.receivedTime, itemView.context)
                } else {
                    itemView.findViewById<TextView>(R.id.tv_msg_content).text = ""
                    itemView.findViewById<TextView>(R.id.tv_msg_sendtime).text = ""
                }

                // The listener captures this bind's bean, so each rebind of a recycled view
                // replaces it with one for the new user.
                itemView.setOnClickListener {
                    // Extension plugins are registered with the application context and false
                    // before every conversation is opened, not once per adapter.
                    IMManager.registerExtensionPlugin(BaseApp.appContext, false)
                    val bundle = Bundle()
                    bundle.putString("roomId", bean.imAccount)
                    bundle.putString("roomName", bean.username)
                    // The target id is the same imAccount used for the lookup above, so the
                    // conversation that opens is the one previewed in this row.
                    RongIM.getInstance().startConversation(mContext, Conversation.ConversationType.PRIVATE, bean.imAccount, bean.username, bundle)
                }
            } catch (e: Exception) {

            }

        }

    }
}
