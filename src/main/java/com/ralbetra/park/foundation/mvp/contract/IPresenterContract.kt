package com.ralbetra.park.foundation.mvp.contract

/**
 * A presenter: bound once to its view, then told of each lifecycle step of that view.
 */
interface IPresenterContract {
    fun registerMvpView(view: IBaseViewContract)
    fun onCreate()
    fun onStart()
    fun onResume()
    fun onPause()
    fun onStop()
    fun onDestroy()
}
