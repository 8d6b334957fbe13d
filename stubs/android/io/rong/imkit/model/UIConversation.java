/*
 * Part of the small working replacement for the RongCloud IM kit (not served): a conversation-list row: the
 * conversation with its title, portrait and summary resolved from the user/group caches and templates.
 */
package io.rong.imkit.model;

import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;

import io.rong.imkit.RongIM;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.UserInfo;

public class UIConversation {
    private final Conversation conversation;
    private String uiConversationTitle;
    private String iconUrl;

    public UIConversation(Conversation conversation) {
        this.conversation = conversation;
        Uri portrait = null;
        if (conversation.getConversationType() == Conversation.ConversationType.PRIVATE) {
            UserInfo user = RongUserInfoManager.getInstance().getUserInfo(conversation.getTargetId());
            if (user != null) {
                uiConversationTitle = user.getName();
                portrait = user.getPortraitUri();
            }
        } else {
            Group group = RongUserInfoManager.getInstance().getGroupInfo(conversation.getTargetId());
            if (group != null) {
                uiConversationTitle = group.getName();
                portrait = group.getPortraitUri();
            }
        }
        if (uiConversationTitle == null) {
            uiConversationTitle = conversation.getConversationTitle() != null ? conversation.getConversationTitle()
                    : conversation.getTargetId();
        }
        iconUrl = portrait == null ? null : portrait.toString();
    }

    public static UIConversation obtain(Conversation conversation) {
        return new UIConversation(conversation);
    }

    public Conversation getConversation() {
        return conversation;
    }

    public String getConversationTargetId() {
        return conversation.getTargetId();
    }

    public Conversation.ConversationType getConversationType() {
        return conversation.getConversationType();
    }

    public String getUiConversationTitle() {
        return uiConversationTitle;
    }

    public void setUiConversationTitle(String title) {
        this.uiConversationTitle = title;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getConversationSenderId() {
        return conversation.getSenderUserId();
    }

    public int getUnReadMessageCount() {
        return conversation.getUnreadMessageCount();
    }

    public long getUIConversationTime() {
        return conversation.getSentTime();
    }

    /** The latest message's summary, from its template when one is registered. */
    public Spannable getConversationContent() {
        CharSequence summary = RongIM.getContentSummary(conversation.getLatestMessage());
        return new SpannableString(summary == null ? "" : summary);
    }
}
