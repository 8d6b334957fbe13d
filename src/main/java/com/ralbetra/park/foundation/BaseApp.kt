/*
 * Application base that starts ARouter and Umeng pre-initialisation at launch and exposes the
 * application as a static context.
 */
package com.ralbetra.park.foundation

import android.content.Context
import androidx.multidex.MultiDexApplication
import com.alibaba.android.arouter.launcher.ARouter
import com.mcxiaoke.packer.helper.PackerNg
import com.umeng.commonsdk.UMConfigure
import kotlin.properties.Delegates

open class BaseApp: MultiDexApplication() {

    companion object {
        /**
         * Delegates.notNull makes any read before onCreate assigns it throw IllegalStateException.
         */
        @JvmStatic
        var appContext: Context by Delegates.notNull()
    }

    override fun onCreate() {
        super.onCreate()
        ARouter.init(this)
        // The market channel read by PackerNg is passed as the Umeng channel.
        UMConfigure.preInit(this, "YOUR_UMENG_APP_KEY", PackerNg.getMarket(this))
        appContext = this

    }

}
