/*
 * Subclasses the Rong IM ConversationFragment; its send-toggle override only delegates to super.
 */
package com.ralbetra.park.business.ui.chat

import android.view.View

import io.rong.imkit.fragment.ConversationFragment

class RongChatFragment : ConversationFragment() {
    override fun onSendToggleClick(v: View?, text: String?) {
        super.onSendToggleClick(v, text)
    }
}
