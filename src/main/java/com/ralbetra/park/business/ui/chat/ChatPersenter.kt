/*
 * Every chat request here goes through the same pipeline: a fresh client from
 * BusinessHttpClientUtils.Builder.build() makes the call on the io scheduler, the result is
 * observed on the Android main thread, and the subscription is handed to bindRxLifeEx with
 * ON_DESTROY. On success the view's onSuccess is called, and on failure its showError, each with
 * the caller's tag, and in both cases hideLoading follows. Only createGroup, sendShopCard and
 * sendFastAnswer read showLoading; the other methods never show the loading state themselves, yet
 * they still hide it when they finish.
 */
package com.ralbetra.park.business.ui.chat

import com.ralbetra.park.foundation.mvp.presenter.RxLifePresenter
import com.ralbetra.park.industrialpark.data.http.BusinessHttpClientUtils
import com.google.gson.JsonObject

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * The class keeps no state of its own, and each method builds its own request, so calls may
 * overlap and their replies can arrive in any order, told apart only by tag.
 */
class ChatPersenter : RxLifePresenter<ChatContract.IChatView>(), ChatContract.IChatPresenter {

    /**
     * showLoading is not read here, so nothing is shown first, but hideLoading still runs on both
     * outcomes and closes any loading state the caller opened.
     */
    override fun getGuideList(tag: Int, data: JsonObject, showLoading: Boolean) {
        val observable = BusinessHttpClientUtils.Builder.build()
                .getGuideList(data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        // The success lambda receives the emitted value as it and passes it to the view unchanged;
        // what it means is left to the view, based on tag.
        bindRxLifeEx(observable.subscribeEx({
                    mvpView.onSuccess(tag, it)
                    // hideLoading runs after onSuccess returns, so the view is still in its
                    // loading state while it handles the result.
                    mvpView.hideLoading()
                }, {
                    // Only the error's msg reaches the view, not the error object itself;
                    // showError accepts a null message.
                    mvpView.showError(tag, it.msg)
                    mvpView.hideLoading()
                }), RxLifePresenter.RxLife.ON_DESTROY)
    }

    override fun isCreateGroupChat(tag: Int, data: JsonObject, showLoading: Boolean) {
        val observable = BusinessHttpClientUtils.Builder.build()
                .isCreateGroupChat(data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        bindRxLifeEx(observable.subscribeEx({
                    mvpView.onSuccess(tag, it)
                    mvpView.hideLoading()
                }, {
                    mvpView.showError(tag, it.msg)
                    mvpView.hideLoading()
                }), RxLifePresenter.RxLife.ON_DESTROY)
    }

    override fun setGroupId(tag: Int, data: JsonObject, showLoading: Boolean) {
        val observable = BusinessHttpClientUtils.Builder.build()
                .setGroupId(data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        bindRxLifeEx(observable.subscribeEx({
                    mvpView.onSuccess(tag, it)
                    mvpView.hideLoading()
                }, {
                    mvpView.showError(tag, it.msg)
                    mvpView.hideLoading()
                }), RxLifePresenter.RxLife.ON_DESTROY)
    }

    /**
     * tagId selects the goods record on the server, while tag only routes the reply back to the
     * view; the two are unrelated numbers.
     */
    override fun getGoodsInfo(tag: Int, tagId: Int, showLoading: Boolean) {
        val observable = BusinessHttpClientUtils.Builder.build()
                .getGoodsInfo(tagId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        bindRxLifeEx(observable.subscribeEx({
                    mvpView.onSuccess(tag, it)
                    mvpView.hideLoading()
                }, {
                    mvpView.showError(tag, it.msg)
                    mvpView.hideLoading()
                }), RxLifePresenter.RxLife.ON_DESTROY)
    }

    override fun getShopInfo(tag: Int, data: JsonObject, showLoading: Boolean) {
        val observable = BusinessHttpClientUtils.Builder.build()
                .getShopInfo(data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        bindRxLifeEx(observable.subscribeEx({
                    mvpView.onSuccess(tag, it)
                    mvpView.hideLoading()
                }, {
                    mvpView.showError(tag, it.msg)
                    mvpView.hideLoading()
                }), RxLifePresenter.RxLife.ON_DESTROY)
    }


    override fun getShopId(tag: Int, data: JsonObject, showLoading: Boolean) {
        val observable = BusinessHttpClientUtils.Builder.build()
                .getShopId(data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        bindRxLifeEx(observable.subscribeEx({
                    mvpView.onSuccess(tag, it)
                    mvpView.hideLoading()
                }, {
                    mvpView.showError(tag, it.msg)
                    mvpView.hideLoading()
                }), RxLifePresenter.RxLife.ON_DESTROY)
    }

    /**
     * This method makes the askShopInfo call with data.
     */
    override fun createGroup(tag: Int, data: JsonObject, showLoading: Boolean) {
        // Loading is shown before the request is built, so it is already visible when the io work
        // starts; if showLoading is false, only hideLoading runs later.
        if (showLoading)
            mvpView.showLoading()

        val observable = BusinessHttpClientUtils.Builder.build()
                .askShopInfo(data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        bindRxLifeEx(observable.subscribeEx({
                    mvpView.onSuccess(tag, it)
                    mvpView.hideLoading()
                }, {
                    mvpView.showError(tag, it.msg)
                    mvpView.hideLoading()
                }), RxLifePresenter.RxLife.ON_DESTROY)
    }

    /***
     * 发送商铺名片
     */
    override fun sendShopCard(tag: Int, data: JsonObject, showLoading: Boolean) {
        // This follows the same order as createGroup: show loading first, then subscribe, then
        // hide loading on either outcome.
        if (showLoading)
            mvpView.showLoading()

        val observable = BusinessHttpClientUtils.Builder.build()
                .sendShopCard(data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        bindRxLifeEx(observable.subscribeEx({
                    mvpView.onSuccess(tag, it)
                    mvpView.hideLoading()
                }, {
                    mvpView.showError(tag, it.msg)
                    mvpView.hideLoading()
                }), RxLifePresenter.RxLife.ON_DESTROY)
    }

    /**
     * This is the last of the three methods that read showLoading, and it differs from
     * sendShopCard only in calling sendFastAnswer.
     */
    override fun sendFastAnswer(tag: Int, data: JsonObject, showLoading: Boolean) {
        if (showLoading)
            mvpView.showLoading()

        val observable = BusinessHttpClientUtils.Builder.build()
                .sendFastAnswer(data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        bindRxLifeEx(observable.subscribeEx({
                    mvpView.onSuccess(tag, it)
                    mvpView.hideLoading()
                }, {
                    mvpView.showError(tag, it.msg)
                    mvpView.hideLoading()
                }), RxLifePresenter.RxLife.ON_DESTROY)
    }

    /**
     * This method calls getVRShopDetial, and like the plain getters it leaves showLoading unused.
     */
    override fun getShopDetailInfo(tag: Int, data: JsonObject, showLoading: Boolean) {
        val observable = BusinessHttpClientUtils.Builder.build()
                .getVRShopDetial(data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        bindRxLifeEx(observable.subscribeEx({
                    mvpView.onSuccess(tag, it)
                    mvpView.hideLoading()
                }, {
                    mvpView.showError(tag, it.msg)
                    mvpView.hideLoading()
                }), RxLifePresenter.RxLife.ON_DESTROY)
    }

}
