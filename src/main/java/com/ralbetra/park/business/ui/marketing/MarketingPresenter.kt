/*
 * Requests the getHotMoneyNum result for one shop and passes it to the marketing view. The request
 * runs on the IO scheduler and reports on the main thread, and the subscription is released at
 * ON_DESTROY.
 */
package com.ralbetra.park.business.ui.marketing

import com.ralbetra.park.foundation.mvp.presenter.RxLifePresenter
import com.ralbetra.park.industrialpark.data.http.BusinessHttpClientUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

//营销专区主界面
class MarketingPresenter : RxLifePresenter<MarketingContract.IMarketingView>(),MarketingContract.IMarketingPresenter {
    override fun getHotMoneyNum(shopUniqueId : String) {
        mvpView.showLoading()
        bindRxLifeEx(subscribeEx(BusinessHttpClientUtils.Builder.build()
                .getHotMoneyNum(shopUniqueId).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()), {
            // A null result skips setHotMoneyStatus, but the loading indicator is still hidden.
            if(it != null){
                mvpView.setHotMoneyStatus(it)
            }

            mvpView.hideLoading()
        }, {
            mvpView.showErrorView(it.msg)
            mvpView.hideLoading()
        }), RxLifePresenter.RxLife.ON_DESTROY)
    }
}
