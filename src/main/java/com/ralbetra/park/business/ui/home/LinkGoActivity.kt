/*
 * Opens the main activity through ARouter with the pushed web URL and a flag telling it to open
 * that page, then finishes straight away.
 */
package com.ralbetra.park.business.ui.home

import android.app.Activity
import android.os.Bundle

import com.alibaba.android.arouter.launcher.ARouter
import com.ralbetra.park.business.R
import com.ralbetra.park.foundation.util.MyLogger

class LinkGoActivity: Activity() {

    companion object {
        //推送web页面 的key
        const val WEB_URL_KEY= "webUrlKey"
        //推送web页面,是否是h5的key
        const val WEB_TYPE_KEY = "webTypeKey"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.business_activity_link_go)
        MyLogger.logErrorWithTag("TabInitBug", "LinkGoActivity")
        val url = intent.getStringExtra(WEB_URL_KEY)
        val webType = intent.getStringExtra(WEB_TYPE_KEY)
        // isH5 is true only when the type extra equals "2". It is false when the extra is missing.
        ARouter.getInstance().build("/app/main/mainActivity").withBoolean("pushWebAction"
            , true).withString("url_web_key",url).withBoolean("isH5",webType == "2")
            .navigation()
        finish()
    }
}
