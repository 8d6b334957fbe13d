/*
 * Base activity that installs BGA swipe-back handling before the activity is created, sends back
 * presses through the helper, and reports resume and pause to Umeng analytics. Subclasses get
 * swipe-back support from isSupportSwipeBack and can override it to return false.
 */
package com.ralbetra.park.foundation.base

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import cn.bingoogolapple.swipebacklayout.BGASwipeBackHelper
import com.ralbetra.park.foundation.R
import com.umeng.analytics.MobclickAgent

abstract class BaseSwipeBackActivity : AppCompatActivity(), BGASwipeBackHelper.Delegate {
    /**
     * Assigned in onCreate before super runs, so any use before onCreate throws
     * UninitializedPropertyAccessException.
     */
    protected lateinit var mSwipeBackHelper: BGASwipeBackHelper

    override fun onCreate(savedInstanceState: Bundle?) {
        //在super.onCreate(savedInstanceState)之前调用该方法
        initSwipeBackFinish()
        super.onCreate(savedInstanceState)

    }

    /** * 初始化滑动返回。在 super.onCreate(savedInstanceState) 之前调用该方法 */
    private fun initSwipeBackFinish() {

        // The activity is both host and Delegate, so the helper calls back into the
        // onSwipeBackLayout methods below.
        mSwipeBackHelper = BGASwipeBackHelper(this, this)

        //配置滑动返回的开关、阴影资源和阈值
        mSwipeBackHelper.setSwipeBackEnable(false)
        mSwipeBackHelper.b(true)
        mSwipeBackHelper.c(true)
        mSwipeBackHelper.a(R.drawable.foundation_sbl_shadow)
        mSwipeBackHelper.d(true)
        mSwipeBackHelper.e(true)
        mSwipeBackHelper.a(0.3f)
        mSwipeBackHelper.f(false)
    }


    /**
     * Called by the helper after a swipe-back runs; the work is handed straight back to the
     * helper.
     */
    override fun onSwipeBackLayoutExecuted() {
        mSwipeBackHelper.f()
    }


    /**
     * If the helper's a() returns true, the press ends here; otherwise the helper's e() takes it,
     * and super.onBackPressed is never called.
     */
    override fun onBackPressed() {
        if (mSwipeBackHelper.a()) {
            return
        }
        mSwipeBackHelper.e()
    }

    /**
     * The slide and cancel callbacks are required by the Delegate interface and left empty.
     */
    override fun onSwipeBackLayoutSlide(slideOffset: Float) {

    }

    override fun onSwipeBackLayoutCancel() {

    }

    /**
     * 是否支持滑动返回。这里在父类中默认返回 true 来支持滑动返回，如果某个界面不想支持滑动返回则重写该方法返回 false 即可
     */
    override fun isSupportSwipeBack(): Boolean {
        return true
    }

    /**
     * Umeng session tracking needs onResume and onPause paired on every page; both run after the
     * super call.
     */
    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }

}
