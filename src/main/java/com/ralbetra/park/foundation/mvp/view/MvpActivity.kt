/*
 * Binds a presenter to a swipe-back activity's lifecycle. The presenter is built by reflection
 * from the class that registerPresenter returns and registered with this view. It then receives
 * each lifecycle callback after the activity's own super call.
 */
package com.ralbetra.park.foundation.mvp.view

import android.os.Bundle
import com.ralbetra.park.foundation.base.BaseSwipeBackActivity
import com.ralbetra.park.foundation.mvp.contract.IBaseViewContract
import com.ralbetra.park.foundation.mvp.contract.IPresenterContract

abstract class MvpActivity<T : IPresenterContract> : BaseSwipeBackActivity(), IBaseViewContract,
    IBaseView<T> {

    val presenter: T
        get() = mPresenter

    /**
     * Built on first access, normally in onCreate. The class needs a public no-arg constructor, or
     * getConstructor throws.
     */
    private val mPresenter: T by lazy {
        val mPresenter = registerPresenter().getConstructor().newInstance()
        mPresenter.registerMvpView(this)
        mPresenter
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mPresenter.onCreate()
    }

    override fun onStart() {
        super.onStart()
        mPresenter.onStart()
    }

    override fun onResume() {
        super.onResume()
        mPresenter.onResume()
    }

    override fun onPause() {
        super.onPause()
        mPresenter.onPause()
    }

    override fun onStop() {
        super.onStop()
        mPresenter.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        mPresenter.onDestroy()
    }
}
