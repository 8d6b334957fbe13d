/*
 * Binds private conversation-list rows with the kit's PrivateConversationProvider, registered for
 * the "private" type with portrait position 1, and logs each row's conversation content after
 * binding.
 */
package com.ralbetra.park.business.provider;

import android.util.Log;
import android.view.View;

import io.rong.imkit.model.ConversationProviderTag;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.provider.PrivateConversationProvider;

@ConversationProviderTag(
        conversationType = "private",
        portraitPosition = 1
)
public class MyPrivateConversationProvider extends PrivateConversationProvider {

    @Override
    public void bindView(View v, int position, UIConversation data) {
        // The superclass binds the row first, so the log line runs after the row is fully drawn.
        super.bindView(v, position, data);
        Log.e("Provider", data.getConversationContent().toString());
    }

}
