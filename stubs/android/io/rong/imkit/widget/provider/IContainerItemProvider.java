/*
 * Part of the small working replacement for the RongCloud IM kit (not served): templates that draw a message
 * in a conversation, or a row of the conversation list.
 */
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.text.Spannable;
import android.view.View;
import android.view.ViewGroup;

import io.rong.imkit.model.UIConversation;
import io.rong.imkit.model.UIMessage;
import io.rong.imlib.model.MessageContent;

public interface IContainerItemProvider<T> {

    View newView(Context context, ViewGroup group);

    abstract class MessageProvider<K extends MessageContent> implements IContainerItemProvider<K> {
        public abstract void bindView(View v, int position, K content, UIMessage message);

        /** The text the conversation list shows for this content. */
        public abstract Spannable getContentSummary(K data);

        public abstract void onItemClick(View view, int position, K content, UIMessage message);

        public void onItemLongClick(View view, int position, K content, UIMessage message) {
        }
    }

    interface ConversationProvider<T extends UIConversation> extends IContainerItemProvider<T> {
        void bindView(View v, int position, T data);
    }
}
