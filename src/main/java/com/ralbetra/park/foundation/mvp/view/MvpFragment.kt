/*
 * Binds a presenter to a fragment's lifecycle in the same way as the activity base. Reflection
 * builds the registered presenter class once and registers this fragment as its view. The
 * presenter then gets onCreate through onDestroy, each after the super call.
 */
package com.ralbetra.park.foundation.mvp.view

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralbetra.park.foundation.mvp.contract.IBaseViewContract
import com.ralbetra.park.foundation.mvp.contract.IPresenterContract

abstract class MvpFragment<T : IPresenterContract> : Fragment(), IBaseViewContract, IBaseView<T> {

    val presenter: T
        get() = mPresenter

    /**
     * Lazy, so the presenter is built on first use; reading presenter before onCreate creates it
     * early.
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

    /**
     * Only calls super, so the presenter gets no view-destroyed callback, only onDestroy.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
