/*
 * Opens the web page route through ARouter with the caller's bundle as extras, and silently drops
 * the call when FastClickUtil reports a click as too soon.
 */
package com.ralbetra.park.foundation

import android.app.Activity
import android.os.Bundle
import com.alibaba.android.arouter.launcher.ARouter
import com.ralbetra.park.foundation.util.FastClickUtil

object AppRouter {
    fun openWeb(bundle: Bundle, activity: Activity? = null, requestCode: Int = 0) {
        if (FastClickUtil.isClickAllowed()) {
            // With an activity, ARouter starts the page for a result under requestCode; without
            // one, it starts the page with no result expected.
            if (activity != null) {
                // Same path as CommonData.RouterPath.WEB_ACTIVITY_PATH, written out here, so a
                // change must be made in both places.
                ARouter.getInstance().build("/app/web/webActivity")
                        .with(bundle)
                        .navigation(activity, requestCode)
            } else {
                ARouter.getInstance().build("/app/web/webActivity")
                        .with(bundle)
                        .navigation()
            }
        }
    }
}
