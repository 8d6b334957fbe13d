/*
 * Fetches a shop's shared info for the calling-card view. getShopInfo shows loading, runs the
 * request on an IO thread and delivers the result on the main thread. Loading is hidden on both
 * success and error. The subscription is bound to the presenter's ON_DESTROY lifecycle event.
 */
package com.ralbetra.park.business.ui.poster

import com.ralbetra.park.foundation.mvp.presenter.RxLifePresenter
import com.ralbetra.park.foundation.util.MyLogger
import com.ralbetra.park.industrialpark.data.http.BusinessHttpClientUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class CallingCardPresenter : RxLifePresenter<CallingCardContract.ICallingCardView>(), CallingCardContract.ICallingCardPresenter {

    override fun getShopInfo(shopUniqueId: String) {
        mvpView.showLoading()
        val observable = BusinessHttpClientUtils.Builder.build()
                .getShareShopInfo(shopUniqueId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

        val disposable = observable.subscribeEx({ bean->
             if (bean != null) {
                 mvpView.setShopData(bean)
             }
            mvpView.hideLoading()
        },{ it->
            MyLogger.logError("error:$it")
            mvpView.showErrorView(it.message)
            mvpView.hideLoading()
        })

        disposable.bindRxLifeEx(RxLifePresenter.RxLife.ON_DESTROY)
    }
}
