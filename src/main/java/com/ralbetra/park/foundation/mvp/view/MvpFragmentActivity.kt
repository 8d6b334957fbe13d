/*
 * Gives a plain FragmentActivity without swipe-back the same presenter wiring as the other MVP
 * bases. The registered presenter class is built once by reflection and given this view. It is
 * then told of each lifecycle step after super runs.
 */
package com.ralbetra.park.foundation.mvp.view

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.ralbetra.park.foundation.mvp.contract.IBaseViewContract
import com.ralbetra.park.foundation.mvp.contract.IPresenterContract

abstract class MvpFragmentActivity<T : IPresenterContract> : FragmentActivity(),
    IBaseViewContract, IBaseView<T> {

    val presenter: T
        get() = mPresenter

    /**
     * Requires a public no-arg constructor; the lazy delegate keeps one instance per activity.
     */
    private val mPresenter: T by lazy {
        val mPresenter = registerPresenter().getConstructor().newInstance()
        mPresenter.registerMvpView(this)
        mPresenter
    }


    /**
     * The presenter is first touched here unless presenter was read earlier.
     */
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
