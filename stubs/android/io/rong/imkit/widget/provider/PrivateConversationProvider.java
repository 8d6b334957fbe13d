/*
 * Part of the small working replacement for the RongCloud IM kit (not served): the conversation-list row of a
 * 单聊 conversation.
 */
package io.rong.imkit.widget.provider;

import io.rong.imkit.model.ConversationProviderTag;

@ConversationProviderTag(conversationType = "private", portraitPosition = 1)
public class PrivateConversationProvider extends BaseConversationProvider {
}
