/*
 * Loads one coupon's details by id and passes the result to the view. The request runs on the IO
 * scheduler, results arrive on the main thread, and the subscription is bound to the presenter's
 * destroy event.
 */
package com.ralbetra.park.business.ui.coupon

import com.ralbetra.park.foundation.mvp.presenter.RxLifePresenter
import com.ralbetra.park.industrialpark.data.http.BusinessHttpClientUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class CouponDetailsPresenter : RxLifePresenter<CouponDetailsContract.ICouponDetailsView>(), CouponDetailsContract.ICouponDetailsPresenter {

    override fun getDetails(couponId: Int) {
        // Loading is shown before the request starts, and both the success and error callbacks
        // hide it again.
        mvpView.showLoading()
        bindRxLifeEx(subscribeEx(BusinessHttpClientUtils.Builder.build().getCouponDetails(couponId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()), {
            // A null response skips setData but still hides loading, so the view keeps whatever it
            // showed before.
            if (it != null) {
                mvpView.setData(it)
            }
            mvpView.hideLoading()
        }, {
            // Only the throwable's message is passed on, and it may be null.
            mvpView.showErrorView(it.message)
            mvpView.hideLoading()
        }), RxLifePresenter.RxLife.ON_DESTROY)
    }


}
