/*
 * Sends the scanned coupon code in a JSON body to the coupon write-off request on an IO thread and
 * reports the result to the view on the main thread; the subscription is bound to the presenter's
 * destroy event.
 */
package com.ralbetra.park.business.ui.coupon

import com.ralbetra.park.foundation.mvp.presenter.RxLifePresenter
import com.ralbetra.park.industrialpark.data.http.BusinessHttpClientUtils
import com.google.gson.JsonObject

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 核销优惠券
 */

class CouponScanPresenter : RxLifePresenter<CouponScanContract.ICouponScanView>(), CouponScanContract.ICouponScanPresenter {

    override fun couponWriteOff(couponCode: String) {
        mvpView.showLoading()
        val params = JsonObject()
        params.addProperty("couponCode", couponCode)
        val observable = BusinessHttpClientUtils.Builder.build().couponWriteOff(params).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        // The loading view is hidden on both paths, after the success screen or the error message
        // is shown.
        subscribeEx(observable, onSuccess = {
            mvpView.showScanSuccess()
            mvpView.hideLoading()

        }, onError = {
            mvpView.showErrorView(it.msg)
            mvpView.hideLoading()
        }).bindRxLifeEx(RxLifePresenter.RxLife.ON_DESTROY)
    }
}
