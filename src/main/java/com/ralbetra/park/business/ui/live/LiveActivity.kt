/*
 * Live screen activity that hands its layout id and presenter class to the base MVP activity;
 * initView only runs the base setup.
 */
package com.ralbetra.park.business.ui.live

import com.ralbetra.park.business.R
import com.ralbetra.park.foundation.ui.base.BaseMvpActivity

class LiveActivity : BaseMvpActivity<LivePresenter>(), LiveContract.ILiveView {

    companion object {
        const val rtMpURL = ""
    }

    override fun getLayoutId(): Int = R.layout.business_activity_live

    override fun registerPresenter(): Class<LivePresenter> = LivePresenter::class.java

    override fun initView() {
        super.initView()
    }
}
