/*
 * Keeps the Rong IM kit's default input-area plugins but strips the file-sending plugin from the
 * list for every conversation type. Both constructors leave the module's state to
 * DefaultExtensionModule.
 */
package com.ralbetra.park.business.provider;

import android.content.Context;

import io.rong.imkit.DefaultExtensionModule;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imkit.widget.provider.FilePlugin;
import io.rong.imlib.model.Conversation;

import java.util.List;
import java.util.ListIterator;

public class MyExtensionModule extends DefaultExtensionModule {

    public MyExtensionModule() {
    }

    /**
     * The module IMManager registers for the conversation screens (private when isGroup is false).
     */
    public MyExtensionModule(Context context, boolean isGroup) {
    }

    @Override
    public List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType) {
        // Starts from the default plugin list and edits it in place; the returned list must
        // support removal.
        List<IPluginModule> pluginModuleList = super.getPluginModules(conversationType);

        /* 屏蔽掉文件发送 */
        ListIterator<IPluginModule> it = pluginModuleList.listIterator();
        while (it.hasNext()) {
            IPluginModule pluginModule = it.next();
            if (pluginModule instanceof FilePlugin) {
                it.remove();
            }
        }
        return pluginModuleList;
    }
}
