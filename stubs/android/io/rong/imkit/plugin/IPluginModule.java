/*
 * Part of the small working replacement for the RongCloud IM kit (not served): an input-panel plugin.
 */
package io.rong.imkit.plugin;

import android.content.Context;

public interface IPluginModule {
    String obtainTitle(Context context);
}
