/*
 * Part of the small working replacement for the RongCloud IM kit (not served): a module that adds input
 * plugins to the conversation screen.
 */
package io.rong.imkit;

import java.util.List;

import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;

public interface IExtensionModule {
    List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType);
}
