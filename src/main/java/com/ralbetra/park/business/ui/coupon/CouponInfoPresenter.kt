/*
 * Fetches one coupon's details on an IO thread and delivers them to the view on the main thread,
 * showing loading while the request runs.
 */
package com.ralbetra.park.business.ui.coupon

import com.ralbetra.park.foundation.mvp.presenter.RxLifePresenter
import com.ralbetra.park.industrialpark.data.http.BusinessHttpClientUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class CouponInfoPresenter : RxLifePresenter<CouponInfoContract.ICouponInfoView>() ,CouponInfoContract.ICouponInfoPresenter{

    override fun getDetails(couponId: Int) {
        mvpView.showLoading()
        bindRxLifeEx(subscribeEx(BusinessHttpClientUtils.Builder.build().getCouponDetails(couponId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()), onSuccess = {
            it?.let {
                mvpView.setData(it)
            }
            mvpView.hideLoading()
        }, onError = {
            mvpView.showErrorView(it.msg)

            mvpView.hideLoading()
        }), RxLifePresenter.RxLife.ON_DESTROY)

    }
}
