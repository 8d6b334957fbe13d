/*
 * Part of the small working replacement for the RongCloud IM kit (not served): the kit's entry point. It
 * wraps the client (connection, sending, conversations, unread counts), holds the user/group info providers,
 * the message and conversation templates and the listeners of the kit screens, and opens conversations as
 * rong://<package>/conversation/<type>?targetId=..&title=.. (the chat activity declares that data in the
 * manifest).
 */
package io.rong.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.view.View;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imkit.manager.IUnReadMessageObserver;
import io.rong.imkit.model.ConversationProviderTag;
import io.rong.imkit.model.GroupUserInfo;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imkit.widget.provider.GroupConversationProvider;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imkit.widget.provider.PrivateConversationProvider;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.GIFMessage;
import io.rong.message.HQVoiceMessage;
import io.rong.message.ImageMessage;
import io.rong.message.SightMessage;
import io.rong.message.TextMessage;

public class RongIM {
    private static final RongIM INSTANCE = new RongIM();

    public interface UserInfoProvider {
        UserInfo getUserInfo(String userId);
    }

    public interface GroupInfoProvider {
        Group getGroupInfo(String groupId);
    }

    public interface IGroupMemberCallback {
        void onGetGroupMembersResult(List<UserInfo> members);
    }

    public interface IGroupMembersProvider {
        void getGroupMembers(String groupId, IGroupMemberCallback callback);
    }

    public enum SentMessageErrorCode {
        UNKNOWN, NOT_IN_DISCUSSION, NOT_IN_GROUP, NOT_IN_CHATROOM, REJECTED_BY_BLACKLIST, NOT_FOLLOWED
    }

    public interface OnSendMessageListener {
        Message onSend(Message message);

        boolean onSent(Message message, SentMessageErrorCode errorCode);
    }

    public interface ConversationListBehaviorListener {
        boolean onConversationPortraitClick(Context context, Conversation.ConversationType conversationType, String targetId);

        boolean onConversationPortraitLongClick(Context context, Conversation.ConversationType conversationType, String targetId);

        boolean onConversationLongClick(Context context, View view, UIConversation conversation);

        boolean onConversationClick(Context context, View view, UIConversation conversation);
    }

    public interface ConversationClickListener {
        boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo user, String targetId);

        boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo user, String targetId);

        boolean onMessageClick(Context context, View view, Message message);

        boolean onMessageLinkClick(Context context, String link, Message message);

        boolean onMessageLongClick(Context context, View view, Message message);
    }

    private static final Map<Class<?>, IContainerItemProvider.MessageProvider<?>> messageTemplates = new HashMap<>();
    private static final Map<Conversation.ConversationType, IContainerItemProvider.ConversationProvider<UIConversation>> conversationTemplates = new HashMap<>();
    private static ConversationListBehaviorListener conversationListBehaviorListener;
    private static ConversationClickListener conversationClickListener;

    private OnSendMessageListener sendMessageListener;
    private IGroupMembersProvider groupMembersProvider;
    private final List<UnreadEntry> unreadObservers = new CopyOnWriteArrayList<>();

    private static class UnreadEntry {
        final IUnReadMessageObserver observer;
        final Conversation.ConversationType[] types;
        int last = -1;

        UnreadEntry(IUnReadMessageObserver observer, Conversation.ConversationType[] types) {
            this.observer = observer;
            this.types = types;
        }
    }

    private final Runnable unreadNotifier = new Runnable() {
        @Override
        public void run() {
            for (UnreadEntry entry : unreadObservers) {
                int count = RongIMClient.getInstance().getUnreadCount(entry.types);
                if (count != entry.last) {
                    entry.last = count;
                    entry.observer.onCountChanged(count);
                }
            }
        }
    };

    private RongIM() {
        RongIMClient.getInstance().addChangeObserver(unreadNotifier);
    }

    public static RongIM getInstance() {
        return INSTANCE;
    }

    // ---- set-up -------------------------------------------------------------------------------

    public static void init(Context context, String appKey) {
        RongIMClient.init(context, appKey);
        RongContext.init(context);
    }

    public static void connect(String token, RongIMClient.ConnectCallback callback) {
        RongIMClient.connect(token, callback);
    }

    public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
        RongUserInfoManager.getInstance().setUserInfoProvider(provider);
    }

    public static void setGroupInfoProvider(GroupInfoProvider provider, boolean isCacheGroupInfo) {
        RongUserInfoManager.getInstance().setGroupInfoProvider(provider);
    }

    public static void setConnectionStatusListener(RongIMClient.ConnectionStatusListener listener) {
        RongIMClient.setConnectionStatusListener(listener);
    }

    public static void setOnReceiveMessageListener(RongIMClient.OnReceiveMessageListener listener) {
        RongIMClient.setOnReceiveMessageListener(listener);
    }

    public static void registerMessageType(Class<? extends MessageContent> type) {
        RongIMClient.registerMessageType(type);
    }

    public static void registerMessageTemplate(IContainerItemProvider.MessageProvider<?> provider) {
        ProviderTag tag = provider.getClass().getAnnotation(ProviderTag.class);
        if (tag != null) {
            messageTemplates.put(tag.messageContent(), provider);
        }
    }

    public static void registerConversationTemplate(IContainerItemProvider.ConversationProvider<UIConversation> provider) {
        ConversationProviderTag tag = provider.getClass().getAnnotation(ConversationProviderTag.class);
        if (tag != null) {
            conversationTemplates.put(Conversation.ConversationType.fromName(tag.conversationType()), provider);
        }
    }

    /** The template registered for a content class, or null. */
    public static IContainerItemProvider.MessageProvider<?> getMessageTemplate(Class<?> contentClass) {
        return messageTemplates.get(contentClass);
    }

    public static IContainerItemProvider.ConversationProvider<UIConversation> getConversationTemplate(Conversation.ConversationType type) {
        IContainerItemProvider.ConversationProvider<UIConversation> provider = conversationTemplates.get(type);
        if (provider == null) {
            provider = type == Conversation.ConversationType.PRIVATE ? new PrivateConversationProvider() : new GroupConversationProvider();
            conversationTemplates.put(type, provider);
        }
        return provider;
    }

    /** What the conversation list shows for a message content. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static CharSequence getContentSummary(MessageContent content) {
        if (content == null) {
            return "";
        }
        IContainerItemProvider.MessageProvider provider = messageTemplates.get(content.getClass());
        if (provider != null) {
            Spannable summary = provider.getContentSummary(content);
            if (summary != null) {
                return summary;
            }
        }
        if (content instanceof TextMessage) {
            String text = ((TextMessage) content).getContent();
            return text == null ? "" : text;
        } else if (content instanceof ImageMessage) {
            return "[图片]";
        } else if (content instanceof SightMessage) {
            return "[小视频]";
        } else if (content instanceof GIFMessage) {
            return "[GIF]";
        } else if (content instanceof HQVoiceMessage) {
            return "[语音]";
        }
        return "";
    }

    public static void setConversationListBehaviorListener(ConversationListBehaviorListener listener) {
        conversationListBehaviorListener = listener;
    }

    public static ConversationListBehaviorListener getConversationListBehaviorListener() {
        return conversationListBehaviorListener;
    }

    public static void setConversationClickListener(ConversationClickListener listener) {
        conversationClickListener = listener;
    }

    public static ConversationClickListener getConversationClickListener() {
        return conversationClickListener;
    }

    public void setGroupMembersProvider(IGroupMembersProvider provider) {
        groupMembersProvider = provider;
    }

    public IGroupMembersProvider getGroupMembersProvider() {
        return groupMembersProvider;
    }

    public void setSendMessageListener(OnSendMessageListener listener) {
        sendMessageListener = listener;
    }

    // ---- state --------------------------------------------------------------------------------

    public RongIMClient.ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
        return RongIMClient.getInstance().getCurrentConnectionStatus();
    }

    public String getCurrentUserId() {
        return RongIMClient.getInstance().getCurrentUserId();
    }

    public void logout() {
        RongIMClient.getInstance().logout();
        for (UnreadEntry entry : unreadObservers) {
            entry.last = -1;
        }
    }

    public void disconnect() {
        RongIMClient.getInstance().disconnect();
    }

    public void refreshUserInfoCache(UserInfo userInfo) {
        RongUserInfoManager.getInstance().setUserInfo(userInfo);
        RongIMClient.getInstance().notifyDataChanged();
    }

    public void refreshGroupInfoCache(Group group) {
        RongUserInfoManager.getInstance().setGroupInfo(group);
        RongIMClient.getInstance().notifyDataChanged();
    }

    public void refreshGroupUserInfoCache(GroupUserInfo groupUserInfo) {
        RongUserInfoManager.getInstance().setGroupUserInfo(groupUserInfo);
        RongIMClient.getInstance().notifyDataChanged();
    }

    // ---- conversations ------------------------------------------------------------------------

    public void startConversation(Context context, Conversation.ConversationType type, String targetId, String title, Bundle bundle) {
        if (context == null || type == null || targetId == null) {
            return;
        }
        Uri uri = Uri.parse("rong://" + context.getApplicationInfo().packageName).buildUpon()
                .appendPath("conversation").appendPath(type.getName())
                .appendQueryParameter("targetId", targetId)
                .appendQueryParameter("title", title == null ? "" : title)
                .build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage(context.getPackageName());
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        intent.putExtra(ConversationFragment.EXTRA_CONVERSATION_TYPE, type.getName());
        intent.putExtra(ConversationFragment.EXTRA_TARGET_ID, targetId);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Runs the send listener, then sends through the client. */
    public void sendMessage(final Message message, String pushContent, String pushData,
                            final IRongCallback.ISendMessageCallback callback) {
        Message toSend = message;
        final OnSendMessageListener listener = sendMessageListener;
        if (listener != null && toSend != null) {
            toSend = listener.onSend(toSend);
            if (toSend == null) {
                return;
            }
        }
        RongIMClient.getInstance().sendMessage(toSend, pushContent, pushData, new IRongCallback.ISendMessageCallback() {
            @Override
            public void onAttached(Message m) {
                if (callback != null) {
                    callback.onAttached(m);
                }
            }

            @Override
            public void onSuccess(Message m) {
                if (listener != null) {
                    listener.onSent(m, null);
                }
                if (callback != null) {
                    callback.onSuccess(m);
                }
            }

            @Override
            public void onError(Message m, RongIMClient.ErrorCode errorCode) {
                if (listener != null) {
                    listener.onSent(m, SentMessageErrorCode.UNKNOWN);
                }
                if (callback != null) {
                    callback.onError(m, errorCode);
                }
            }
        });
    }

    public void getConversationList(RongIMClient.ResultCallback<List<Conversation>> callback, Conversation.ConversationType... types) {
        if (callback != null) {
            callback.onSuccess(RongIMClient.getInstance().getConversationListSync(types));
        }
    }

    public void getConversation(Conversation.ConversationType type, String targetId, RongIMClient.ResultCallback<Conversation> callback) {
        if (callback != null) {
            callback.onSuccess(getConversation(type, targetId));
        }
    }

    public Conversation getConversation(Conversation.ConversationType type, String targetId) {
        return RongIMClient.getInstance().getConversationSync(type, targetId);
    }

    public void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId, RongIMClient.ResultCallback<Boolean> callback) {
        boolean done = RongIMClient.getInstance().clearUnread(type, targetId);
        if (callback != null) {
            callback.onSuccess(done);
        }
    }

    public int getTotalUnreadCount(Conversation.ConversationType... types) {
        return RongIMClient.getInstance().getUnreadCount(types);
    }

    public void addUnReadMessageCountChangedObserver(IUnReadMessageObserver observer, Conversation.ConversationType... types) {
        if (observer == null) {
            return;
        }
        UnreadEntry entry = new UnreadEntry(observer, types);
        unreadObservers.add(entry);
        entry.last = RongIMClient.getInstance().getUnreadCount(types);
        observer.onCountChanged(entry.last);
    }

    public void removeUnReadMessageCountChangedObserver(IUnReadMessageObserver observer) {
        for (UnreadEntry entry : unreadObservers) {
            if (entry.observer == observer) {
                unreadObservers.remove(entry);
            }
        }
    }
}
