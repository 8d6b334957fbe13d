/*
 * Loads one page of goods using the query the view builds in getParameter, then turns the response
 * into list, paging and empty-state updates on the main thread.
 */
package com.ralbetra.park.business.ui.coupon

import com.ralbetra.park.foundation.mvp.presenter.RxLifePresenter
import com.ralbetra.park.foundation.util.MyLogger
import com.ralbetra.park.industrialpark.data.http.BusinessHttpClientUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 选择商品
 */
class SelectGoodsPresenter : RxLifePresenter<SelectGoodsContract.ISelectGoodsView>(), SelectGoodsContract.ISelectGoodsPresenter {
    override fun getGoodsData(isFirst: Boolean, pageIndex: Int) {
        if (isFirst) {
            mvpView.showLoading()
        }
        val observable = BusinessHttpClientUtils.Builder.build().getVRGoods(mvpView.getParameter()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        subscribeEx(observable, onSuccess = {
            if (it != null) {
                // Load-more stays enabled until the requested page equals the returned page count;
                // page 2 of 3 keeps it on, page 3 of 3 turns it off.
                mvpView.setCanLoadMore(pageIndex != it.pages)
                it.list?.let {
                    if (it.isNotEmpty()) {
                        mvpView.setGoodsData(it)
                    } else if (pageIndex == 1) {
                        mvpView.showEmptyView()
                    } else {
                        mvpView.setCanLoadMore(false)
                    }
                }
            } else {
                mvpView.showEmptyView()
            }
            if (isFirst) {
                mvpView.hideLoading()
            } else {
                mvpView.refreshAndLoadComplete()
            }
        }, onError = {
            MyLogger.logError("error:$it")
            mvpView.showErrorView()
            if (isFirst) {
                mvpView.hideLoading()
            } else {
                mvpView.refreshAndLoadComplete()
            }
        }).bindRxLifeEx(RxLifePresenter.RxLife.ON_DESTROY)
    }
}
