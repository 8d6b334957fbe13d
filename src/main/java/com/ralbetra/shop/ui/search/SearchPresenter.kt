/*
 * Presenter that runs the three search requests and reports each outcome to the search view. Every
 * method follows the same path: build a client, subscribe on the IO scheduler and observe on the
 * Android main thread. It then passes the result or the error message to the view with the
 * caller's type unchanged, and hides the loading indicator either way. Each subscription is bound
 * to the ON_DESTROY lifecycle event.
 */
package com.ralbetra.shop.ui.search

import com.ralbetra.park.foundation.mvp.presenter.RxLifePresenter
import com.ralbetra.park.foundation.util.AppUtils
import com.ralbetra.park.foundation.util.BaseManager
import com.ralbetra.park.industrialpark.data.http.HttpClientUtils
import com.ralbetra.shop.ui.search.SearchContract.ISearchPresenter
import com.ralbetra.shop.ui.search.SearchContract.ISearchView
import com.google.gson.JsonObject

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 搜索
 */
class SearchPresenter : RxLifePresenter<ISearchView>(), ISearchPresenter {

    /**
     * Posts the caller's filter params unchanged. Loading appears only when showLoadingDialog is
     * true, yet hideLoading runs on success and error alike.
     */
    override fun loadFilterList(type: Int, params: JsonObject, showLoadingDialog: Boolean) {

        if (showLoadingDialog) mvpView.showLoading()

        val filterObservable = HttpClientUtils.Builder.build()
            .getSearchFilterList(params)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        bindRxLifeEx(subscribeEx(filterObservable, { result ->
            mvpView.showResult(type, result)
            mvpView.hideLoading()
        }, { error ->
            mvpView.showError(type, error.message)
            mvpView.hideLoading()
        }), RxLifePresenter.RxLife.ON_DESTROY)
    }

    /**
     * Unlike the other two loads, this one always shows loading and sends the city code held by
     * BaseManager rather than caller input.
     */
    override fun loadSearchBean(type: Int) {

        mvpView.showLoading()

        val booStoreSubscribe = HttpClientUtils.Builder.build()
            .getSearchBean(BaseManager.userCityCode)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        bindRxLifeEx(subscribeEx(booStoreSubscribe, { result ->
            mvpView.showResult(type, result)
            mvpView.hideLoading()
        }, { error ->
            mvpView.showError(type, error.message)
            mvpView.hideLoading()
        }), RxLifePresenter.RxLife.ON_DESTROY)
    }

    override fun loadSearchTips(type: Int, key: String, showLoadingDialog: Boolean) {
        if (showLoadingDialog) mvpView.showLoading()
        // The request body has two fields: the typed key, and the device's Android id as userMid.
        val body = JsonObject()
        body.addProperty("key", key)
        body.addProperty("userMid", AppUtils.getAndroidId())
        val tipsObservable = HttpClientUtils.Builder.build()
            .getSearchTipsList(body)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        bindRxLifeEx(subscribeEx(tipsObservable, { result ->
            mvpView.showResult(type, result)
            mvpView.hideLoading()
        }, { error ->
            mvpView.showError(type, error.message)
            mvpView.hideLoading()
        }), RxLifePresenter.RxLife.ON_DESTROY)
    }
}
