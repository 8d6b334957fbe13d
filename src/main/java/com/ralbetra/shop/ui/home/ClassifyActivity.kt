/*
 * Hosts a ClassifyFragment in shop_layout, and 1500 ms after setup asks it to select the category
 * from the intent's "type" extra (default 0) plus a second int extra; the title bar's back button
 * finishes the activity.
 */
package com.ralbetra.shop.ui.home

import android.os.Bundle
import android.os.Handler
import android.view.View
import com.ralbetra.park.foundation.ui.base.BaseActivity
import com.ralbetra.park.foundation.wedget.NativeTitleBar
import com.ralbetra.shop.R
import com.ralbetra.shop.ui.fragment.ClassifyFragment
import kotlinx.android.synthetic.main.activity_classify.*

class ClassifyActivity:BaseActivity() {
    private val fragment = ClassifyFragment()
    override fun initData() {
    }

    override fun initView(savedInstanceState: Bundle?) {
        initTitleBar()
        supportFragmentManager.beginTransaction().replace(R.id.shop_layout,fragment).commitAllowingStateLoss()
        // Runs 1500 ms later on the main looper; commitAllowingStateLoss queues the replace
        // instead of running it at once.
        Handler().postDelayed(Runnable {
            fragment.selectCategory(intent.getIntExtra("type", 0), intent.getIntExtra("",0))
        }, 1500)

    }

    override fun getLayoutId(): Int =R.layout.activity_classify

    private fun initTitleBar() {
        common_bar.setOnBackListener(object : NativeTitleBar.OnBackClickListener {
            override fun onBackClick(v: View) {
                this@ClassifyActivity.finish()
            }
        })
    }
}
