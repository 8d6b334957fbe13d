package com.ralbetra.park.foundation.mvp.contract

/**
 * A view that shows a loading indicator while a presenter's request runs.
 */
interface IBaseLoading : IBaseViewContract {
    fun showLoading()
    fun hideLoading()
}
