package com.ralbetra.park.business.ui.fragment

import android.content.Context
import com.ralbetra.park.business.manager.IMManager
import com.ralbetra.park.business.ui.adapter.CustomConversationListAdapter
import io.rong.imkit.RongIM
import io.rong.imkit.fragment.ConversationListFragment
import io.rong.imkit.widget.adapter.ConversationListAdapter

/**
 * The merchant's conversation list: the kit list drawn with CustomConversationListAdapter (which hides the
 * traffic assistant's rows). The companion keeps the IM accounts of the assistants, filled from the
 * assistant list at start.
 */
class CustomeConversationListFramentB : ConversationListFragment() {

    override fun onResolveAdapter(context: Context): ConversationListAdapter {
        return CustomConversationListAdapter(context)
    }

    /**
     * The unread total of the conversation types the merchant side watches.
     */
    fun syncUnReadCount(): Int {
        return RongIM.getInstance().getTotalUnreadCount(*IMManager.conversationTypes)
    }

    companion object {
        /** 流量助手 */
        var LLZS: String = ""
        /** 带看助手 */
        var DKZS: String = ""
        /** 收藏分享助手 */
        var SCFXZS: String = ""
        /** 领券助手 */
        var LQZS: String = ""
    }
}
