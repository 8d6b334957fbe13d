/*
 * Runs the coupon edit requests for the view. Each call shows loading and runs the HTTP request on
 * the io scheduler. It handles the result on the Android main thread and hides loading after both
 * success and error.
 */
package com.ralbetra.park.business.ui.coupon

import com.ralbetra.park.foundation.mvp.presenter.RxLifePresenter
import com.ralbetra.park.industrialpark.data.http.BusinessHttpClientUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class CouponEditPresenter : RxLifePresenter<CouponEditContract.ICouponEditView>(), CouponEditContract.ICouponEditPresenter {
    override fun getDetails(couponId: Int) {
        mvpView.showLoading()
        val observable = BusinessHttpClientUtils.Builder.build()
                .getCouponDetails(couponId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        observable.subscribeEx({
            // A null response skips setData, but loading is still hidden.
            it?.let { item ->
                mvpView.setData(item)
            }
            mvpView.hideLoading()
        }, {
            mvpView.showErrorView(it.message)
            mvpView.hideLoading()
        }).bindRxLifeEx(RxLife.ON_DESTROY)
    }

    override fun couponSave() {
        mvpView.showLoading()
        // The request body is whatever the view's getParameter returns at the moment of the call.
        val observable = BusinessHttpClientUtils.Builder.build()
                .couponSave(mvpView.getParameter())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        observable.subscribeEx({
            // The response body is not read; success only switches the view to its saved state.
            mvpView.showSaveSuccessView()
            mvpView.hideLoading()
        }, {
            mvpView.showErrorView(it.message)
            mvpView.hideLoading()
        }).bindRxLifeEx(RxLife.ON_DESTROY)
    }
}
