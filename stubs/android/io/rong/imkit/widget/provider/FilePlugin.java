/*
 * Part of the small working replacement for the RongCloud IM kit (not served): the file-sending plugin of the
 * default extension module.
 */
package io.rong.imkit.widget.provider;

import android.content.Context;

import io.rong.imkit.plugin.IPluginModule;

public class FilePlugin implements IPluginModule {
    @Override
    public String obtainTitle(Context context) {
        return "文件";
    }
}
