/*
 * Loads shop or goods details for a poster screen and hands them to the bound view. Each request
 * shows loading first, runs on the IO scheduler and delivers on the Android main thread. Loading
 * is cleared on success and on error alike, and the subscription is bound to the ON_DESTROY
 * lifecycle event.
 */
package com.ralbetra.park.business.ui.poster

import com.ralbetra.park.business.data.bean.GoodsInfoBean
import com.ralbetra.park.business.data.bean.ShopInfoBean
import com.ralbetra.park.foundation.mvp.presenter.RxLifePresenter
import com.ralbetra.park.foundation.util.MyLogger
import com.ralbetra.park.industrialpark.data.http.BusinessHttpClientUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class PosterPresenter:
        RxLifePresenter<PosterContract.IPosterView>()
        , PosterContract.IPosterPresenter {
    override fun getShopInfo(shopUniqueId: String) {
        mvpView.showLoading()
        // subscribeOn keeps the network call off the main thread, while observeOn brings both
        // callbacks back to it so they can update the view.
        val observable = BusinessHttpClientUtils.Builder.build().getShareShopInfo(shopUniqueId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        this.bindRxLifeEx(this.subscribeEx(
                observable,
                { bean: ShopInfoBean? ->
                    bean?.let {
                        // A null body skips setShopData but still reaches hideLoading.
                        mvpView.setShopData(it)
                    }
                    mvpView.hideLoading()
                },
                { it: RxLifePresenter.ErrorInfo ->
                    MyLogger.logError("error:$it")
                    mvpView.showErrorView(it.message)
                    mvpView.hideLoading()
                }
        ), RxLifePresenter.RxLife.ON_DESTROY)
    }

    override fun getGoodsInfo(tagId: String) {
        mvpView.showLoading()
        val observable = BusinessHttpClientUtils.Builder.build().getShareGoodsInfo(tagId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        this.bindRxLifeEx(this.subscribeEx(
                observable,
                { bean: GoodsInfoBean? ->
                    bean?.let {
                        // As for shops, only a non-null GoodsInfoBean reaches the view.
                        mvpView.setGoodsData(it)
                    }
                    mvpView.hideLoading()
                },
                { it: RxLifePresenter.ErrorInfo ->
                    MyLogger.logError("error:$it")
                    // The error path logs the whole ErrorInfo but passes only its message, which
                    // may be null, to the view.
                    mvpView.showErrorView(it.message)
                    mvpView.hideLoading()
                }
        ), RxLifePresenter.RxLife.ON_DESTROY)
    }
}
