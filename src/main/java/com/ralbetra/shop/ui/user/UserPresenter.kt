/*
 * Sends visit-record submissions and visit-list queries through the HTTP client and routes each
 * reply to the view. Every method follows the same path: it optionally shows loading, builds a
 * request from HttpClientUtils.Builder.build(), runs it on Schedulers.io() and observes on the
 * Android main thread. The subscription is then handed to bindRxLifeEx with ON_DESTROY. Successes
 * go to showUserData and failures to showMessage, both tagged with the caller's type so one view
 * can tell the four request kinds apart, and hideLoading runs on either outcome.
 */
package com.ralbetra.shop.ui.user

import com.ralbetra.park.foundation.mvp.presenter.RxLifePresenter
import com.ralbetra.park.foundation.mvp.presenter.RxLifePresenter.RxLife.ON_DESTROY
import com.ralbetra.park.industrialpark.data.http.HttpClientUtils
import com.ralbetra.shop.util.CommonUtils
import com.google.gson.JsonObject

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class UserPresenter : RxLifePresenter<UserContract.IUserView>(), UserContract.IUserPresenter {

    /**
     * 提交拜访记录
     */
    override fun submitVisitRecord(type: Int, data: JsonObject, showLoading: Boolean) {
        // hideLoading is called in both callbacks whatever showLoading was, so a silent request
        // still calls hideLoading when it finishes.
        if (showLoading)
            mvpView.showLoading()
        // Because of observeOn, both callbacks, and so every mvpView call, run on the main thread
        // while the network work stays on the io scheduler.
        bindRxLifeEx(
                HttpClientUtils.Builder.build()
                    .getVisitCancel(data)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeEx(
                        onNext = {
                            mvpView.showUserData(type, it)
                            mvpView.hideLoading()
                        },
                        onError = {
                            mvpView.showMessage(type, it.msg)
                            mvpView.hideLoading()
                        }
                    ), ON_DESTROY
        )
    }

    /**
     * This uses the same flow as submitVisitRecord, but the caller's data goes to getPushGoodsList
     * unchanged, so the view can tell the results apart only by type.
     */
    override fun submitShopVisitRecord(type: Int, data: JsonObject, showLoading: Boolean) {
        if (showLoading)
            mvpView.showLoading()
        bindRxLifeEx(
                HttpClientUtils.Builder.build().getPushGoodsList(data)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeEx(
                        onNext = {
                            mvpView.showUserData(type, it)
                            mvpView.hideLoading()
                        },
                        onError = {
                            mvpView.showMessage(type, it.msg)
                            mvpView.hideLoading()
                        }
                    ), ON_DESTROY
        )
    }

    /**
     * The body is built here rather than by the caller: coordinates come from CommonUtils and
     * pageSize is fixed at 100, so page only picks which block of 100 is asked for.
     */
    override fun loadVisitList(type: Int, page: Int, showLoading: Boolean) {
        val jsonObject = JsonObject()
        // getLatitude and getLongitude parse stored JSON synchronously on the calling thread
        // before any request is sent.
        jsonObject.addProperty("lat", CommonUtils.getLatitude())
        jsonObject.addProperty("lon", CommonUtils.getLongitude())
        jsonObject.addProperty("pageNo", page)
        jsonObject.addProperty("pageSize", 100)

        if (showLoading)
            mvpView.showLoading()
        bindRxLifeEx(
                HttpClientUtils.Builder.build().getGoodsVisitList(jsonObject)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeEx(
                        onNext = {
                            mvpView.showUserData(type, it)
                            mvpView.hideLoading()
                        },
                        onError = {
                            mvpView.showMessage(type, it.msg)
                            mvpView.hideLoading()
                        }
                    ), ON_DESTROY
        )
    }

    /**
     * 加载商务拜访列表
     */
    override fun loadShopVisitList(type: Int, page: Int, showLoading: Boolean) {
        // The body is identical to loadVisitList's, and only the getShopVisitList endpoint
        // differs.
        val jsonObject = JsonObject()
        jsonObject.addProperty("lat", CommonUtils.getLatitude())
        jsonObject.addProperty("lon", CommonUtils.getLongitude())
        jsonObject.addProperty("pageNo", page)
        jsonObject.addProperty("pageSize", 100)

        if (showLoading)
            mvpView.showLoading()
        bindRxLifeEx(
                HttpClientUtils.Builder.build().getShopVisitList(jsonObject)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeEx(
                        onNext = {
                            mvpView.showUserData(type, it)
                            mvpView.hideLoading()
                        },
                        onError = {
                            mvpView.showMessage(type, it.msg)
                            mvpView.hideLoading()
                        }
                    ), ON_DESTROY
        )
    }
}
