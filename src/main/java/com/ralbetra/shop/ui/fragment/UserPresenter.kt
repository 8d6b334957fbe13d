/*
 * Runs the user screen's three requests. Each builds a call from HttpClientUtils, subscribes on
 * the IO scheduler and observes on the Android main thread, so the view callbacks run on the main
 * thread. Each subscription is handed to bindRxLifeEx with ON_DESTROY. Results go to mvpView, and
 * a null result is dropped without any view call.
 */
package com.ralbetra.shop.ui.fragment

import com.ralbetra.park.foundation.mvp.presenter.RxLifePresenter
import com.ralbetra.park.foundation.util.MyLogger
import com.ralbetra.park.industrialpark.data.http.HttpClientUtils
import com.ralbetra.shop.ui.fragment.UserContract.IUserPresenter
import com.ralbetra.shop.ui.fragment.UserContract.IUserView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class UserPresenter : RxLifePresenter<IUserView>(), IUserPresenter {

    /**
     * 退出登录
     */
    override fun logout2() {
        // Loading is shown only in this method and hidden on both the success and error paths,
        // even when the result is null.
        mvpView.showLoading()
        var rst = HttpClientUtils.Builder.build().logout()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        bindRxLifeEx(
                subscribeEx(rst, {
                    it?.let {
                        mvpView.onLogoutResult(it)
                    }
                    mvpView.hideLoading()
                }, {
                    mvpView.showError(it.message)
                    mvpView.hideLoading()
                }),RxLife.ON_DESTROY)
    }

    /**
     * 获取用户信息
     */
    override fun loadUserInfo() {
        // No loading indicator here, and a failure's message, which may be null, goes to
        // showError.
        var rst = HttpClientUtils.Builder.build().getUserInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        bindRxLifeEx(
                subscribeEx(rst, {
                    it?.let {
                        MyLogger.logDebug(it)
                        this.mvpView.showUserInfo(it)
                    }
                }, {
                    mvpView.showError(it.message)
                }),RxLife.ON_DESTROY)
    }

    /**
     * 获取群聊信息
     */
    override fun loadGroupChat() {
        // Any failure shows the empty group state instead of an error message.
        var rst = HttpClientUtils.Builder.build().getXlGroupChat()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        bindRxLifeEx(
                subscribeEx(rst, {
                    it?.let {
                        MyLogger.logDebug(it)
                        this.mvpView.showGroupChat(it)
                    }
                }, {
                    mvpView.showEmptyGroup()
                }),RxLife.ON_DESTROY)
    }

}
