/*
 * Part of the small working replacement for the RongCloud IM kit (not served): a message as a conversation
 * screen shows it.
 */
package io.rong.imkit.model;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

public class UIMessage {
    private final Message message;

    public UIMessage(Message message) {
        this.message = message;
    }

    public static UIMessage obtain(Message message) {
        return new UIMessage(message);
    }

    public Message getMessage() {
        return message;
    }

    public String getSenderUserId() {
        return message.getSenderUserId();
    }

    public String getTargetId() {
        return message.getTargetId();
    }

    public Conversation.ConversationType getConversationType() {
        return message.getConversationType();
    }

    public MessageContent getContent() {
        return message.getContent();
    }

    public String getObjectName() {
        return message.getObjectName();
    }

    public long getSentTime() {
        return message.getSentTime();
    }

    public Message.MessageDirection getMessageDirection() {
        return message.getMessageDirection();
    }
}
