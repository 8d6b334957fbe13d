/*
 * Part of the small working replacement for the RongCloud IM kit (not served): the conversation-list row of a
 * 群聊 conversation.
 */
package io.rong.imkit.widget.provider;

import io.rong.imkit.model.ConversationProviderTag;

@ConversationProviderTag(conversationType = "group", portraitPosition = 1)
public class GroupConversationProvider extends BaseConversationProvider {
}
