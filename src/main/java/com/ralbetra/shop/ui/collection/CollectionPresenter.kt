/*
 * Loads a user's shop and goods collections, pushed goods, and cancels collections for the view
 * behind CollectionContract. Each method sends a JsonObject body through a client built by
 * HttpClientUtils.Builder, subscribes on the io scheduler and observes on the main thread. It then
 * hands the result to mvpView.showData, or the error message to mvpView.showMessage, tagged with
 * the caller's action code. The subscription is bound to RxLife.ON_DESTROY. Both collection loads
 * first require BaseManager.hasToken() and build their own body from location, page number and a
 * page size of 100. loadPushGoods and cancelCollection send the body the caller supplies, without
 * a token check.
 */
package com.ralbetra.shop.ui.collection

import com.ralbetra.park.foundation.mvp.presenter.RxLifePresenter
import com.ralbetra.park.foundation.util.BaseManager
import com.ralbetra.park.industrialpark.data.http.HttpClientUtils
import com.ralbetra.park.industrialpark.ui.home.CollectionContract
import com.ralbetra.shop.data.bean.GoodsBean
import com.ralbetra.shop.data.bean.ShopBean
import com.ralbetra.shop.data.bean.ShopGoodsBean
import com.ralbetra.shop.util.CommonUtils
import com.google.gson.JsonObject
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class  CollectionPresenter : RxLifePresenter<CollectionContract.ICollectionView>(),CollectionContract.ICollectionPresenter {

    /**
     * Without a token this returns before any view call, so neither showLoading nor any result
     * reaches the view.
     */
    override fun loadShopCollection(action: Int, pageNo: Int, isLoadingAction: Boolean) {
        //如果用户没有登录
        if (BaseManager.hasToken() == false) {
            return
        }

        val jsonObject = JsonObject()
        jsonObject.addProperty("lat", CommonUtils.getLatitude())
        jsonObject.addProperty("lon", CommonUtils.getLongitude())
        jsonObject.addProperty("pageNo", pageNo)
        // Page size is fixed at 100 for every call; only pageNo varies, exactly as the caller
        // passes it.
        jsonObject.addProperty("pageSize", 100)

        // The indicator is shown only when isLoadingAction is true, yet hideLoading runs in both
        // callbacks either way.
        if (isLoadingAction) {
            mvpView.showLoading()
        }

        // The request runs on the io scheduler and the callbacks run on the main thread, because
        // they touch the view.
        val observable = HttpClientUtils.Builder.build().getShopCollectionList(jsonObject)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        // Success and failure both carry the same action code, so one view can tell its concurrent
        // requests apart. The binding ties the subscription to the ON_DESTROY lifecycle event.
        bindRxLifeEx(subscribeEx<ShopBean>(observable,
            { t ->
                mvpView.showData(action, t)
                mvpView.hideLoading()
            }, { t ->
                mvpView.showMessage(action, t.message)
                mvpView.hideLoading()
            }), RxLife.ON_DESTROY)
    }

    override fun loadGoodsCollection(action: Int, pageNo: Int, isLoadingAction: Boolean) {
        //如果用户没有登录
        if (BaseManager.hasToken() == false) {
            // Answered as a failure with no message, so that the view stops its refresh.
            mvpView.showMessage(action, null)
            return
        }

        val jsonObject = JsonObject()
        jsonObject.addProperty("lat", CommonUtils.getLatitude())
        jsonObject.addProperty("lon", CommonUtils.getLongitude())
        jsonObject.addProperty("pageNo", pageNo)
        jsonObject.addProperty("pageSize", 100)

        if (isLoadingAction) {
            mvpView.showLoading()
        }

        val observable = HttpClientUtils.Builder.build().getGoodsCollectionList(jsonObject)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        bindRxLifeEx(subscribeEx<GoodsBean>(observable,
            { t ->
                mvpView.showData(action, t)
                mvpView.hideLoading()
            }, { t ->
                mvpView.showMessage(action, t.message)
                mvpView.hideLoading()
            }), RxLife.ON_DESTROY)
    }

    /**
     * Unlike the collection loads, this sends the caller's JsonObject unchanged and does not check
     * for a token.
     */
    override fun loadPushGoods(action: Int, jsonObject: JsonObject, isLoadingAction: Boolean) {
        if (isLoadingAction) {
            mvpView.showLoading()
        }

        val observable = HttpClientUtils.Builder.build().getPushGoodsList(jsonObject)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        bindRxLifeEx(subscribeEx<ShopGoodsBean>(observable,
            { t ->
                mvpView.showData(action, t)
                mvpView.hideLoading()
            }, { t ->
                mvpView.showMessage(action, t.message)
                mvpView.hideLoading()
            }), RxLife.ON_DESTROY)
    }

    /**
     * The Boolean the server returns is passed straight to showData under the given action.
     */
    override fun cancelCollection(action: Int, jsonObject: JsonObject, isLoadingAction: Boolean) {
        if (isLoadingAction) {
            mvpView.showLoading()
        }

        val observable = HttpClientUtils.Builder.build().getCollectionCancel(jsonObject)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        bindRxLifeEx(subscribeEx<Boolean>(observable,
            { t ->
                mvpView.showData(action, t)
                mvpView.hideLoading()
            }, { t ->
                mvpView.showMessage(action, t.message)
                mvpView.hideLoading()
            }), RxLife.ON_DESTROY)

    }

}
