/*
 * Part of the small working replacement for the RongCloud IM kit (not served): the kit's application context.
 */
package io.rong.imkit;

import android.content.Context;
import android.content.ContextWrapper;

public class RongContext extends ContextWrapper {
    private static RongContext instance;

    private RongContext(Context base) {
        super(base);
    }

    static void init(Context context) {
        instance = new RongContext(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }

    public static RongContext getInstance() {
        return instance;
    }
}
