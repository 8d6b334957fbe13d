/*
 * Drives the login screen through three sign-in paths: a verification code request, a WeChat-code
 * token exchange and a submitted login form. Each path shows loading, makes one HTTP request on
 * the io scheduler and handles the reply on the main thread by calling back into the view.
 * Successful logins copy the token and user fields into the shared BaseManager state before asking
 * the view to broadcast success, so anything reacting to that broadcast can read the new session.
 * setStatus is a separate request that fetches the chat token and hands it to onLoginSuccess.
 * Every subscription is passed to bindRxLifeEx with ON_DESTROY.
 */
package com.ralbetra.shop.ui.login

import com.ralbetra.park.foundation.mvp.presenter.RxLifePresenter
import com.ralbetra.park.foundation.mvp.presenter.RxLifePresenter.RxLife.ON_DESTROY
import com.ralbetra.park.foundation.util.ActivityCollector
import com.ralbetra.park.foundation.util.BaseManager
import com.ralbetra.park.foundation.util.BuryPointUtils
import com.ralbetra.park.foundation.util.MyLogger
import com.ralbetra.park.foundation.util.bar.UMengEventUtils
import com.ralbetra.park.industrialpark.data.http.HttpClientUtils
import com.ralbetra.shop.data.bean.AccessToken
import com.ralbetra.shop.data.bean.LoginInfo
import com.ralbetra.shop.ui.home.MainActivity
import com.google.gson.JsonObject
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.HashMap

/**
 * 登录
 */
class LoginPresenter : RxLifePresenter<LoginContract.ILoginView>(), LoginContract.ILoginPresenter {
    /**
     * 验证码
     */
    override fun requestVerifyCode(phone: String) {
        mvpView.showLoading()
        // The request body is a JSON object with the single field "mobile"; the phone string is
        // sent as given, with no format check here.
        val json = JsonObject()
        json.addProperty("mobile", phone)
        val observable = HttpClientUtils.Builder.build(false).getVerificationCode(json)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

        // A null reply is passed on as an empty string, so showVerificationCode always receives a
        // non-null value.
        val disposable = observable.subscribeEx({ data: String? ->
            MyLogger.logDebug(data ?: "")
            mvpView.showVerificationCode(data ?: "")
            mvpView.hideLoading()
        }, { error ->
            mvpView.onLoginError(error.message)
            mvpView.hideLoading()
        })

        bindRxLifeEx(disposable, ON_DESTROY)
    }

    override fun loginWithWxCode(code: String) {
        mvpView.showLoading()
        val observable = HttpClientUtils.Builder.build(false).getAccessTokenByCode(code)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

        val disposable = observable.subscribeEx({ token: AccessToken? ->
            mvpView.hideLoading()
            // wxOpenId is written before the null check, so a null token sets it to null.
            BaseManager.wxOpenId = token?.unionid
            // With a null token the callback only hides loading, and neither the success broadcast
            // nor the bind flow runs.
            if (token != null) {
                // When bindMobileFlag is false, no session fields are stored and the view goes to
                // startBindMobile instead.
                if (token.bindMobileFlag) {
                    MyLogger.logDebug(token)
                    val userVO = token.userVO
                    if (userVO != null) {
                        BaseManager.token = userVO.token
                        // The outer userVO carries token and rcImToken, while the nested userVO
                        // carries the profile fields; a missing outer object still leads to the
                        // success broadcast with earlier session values left in place.
                        val userInfo = userVO.userVO
                        if (userInfo != null) {
                            BaseManager.userId = userInfo.id
                            BaseManager.userUId = userInfo.uid
                            BaseManager.userMobile = userInfo.mobile
                            BaseManager.userName = userInfo.userName
                            BaseManager.userHeadImg = userInfo.userImgUrl
                            BaseManager.isGuideFlag = userInfo.guideFlag
                            // Unlike submitLogin, this path does not set cachedUserMobile.
                            BaseManager.isPhoneAuthorization = userInfo.mobileAuthFlag
                        }
                        BaseManager.userRongYunToken = userVO.rcImToken
                    }
                    mvpView.sendLoginSuccessBroadcast()
                } else {
                    mvpView.startBindMobile()
                }
            }
        }, { error ->
            mvpView.onLoginError(error.message)
            mvpView.hideLoading()
        })

        bindRxLifeEx(disposable, ON_DESTROY)
    }

    override fun submitLogin(data: JsonObject) {
        mvpView.showLoading()
        val observable = HttpClientUtils.Builder.build(false).getLoginInfo(data)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

        val disposable = observable.subscribeEx({ info: LoginInfo? ->
            mvpView.hideLoading()
            val userInfo = info!!.userVO
            // The token is stored even when userVO is null, in which case only the token and
            // userRongYunToken change.
            BaseManager.token = info.token
            if (userInfo != null) {
                BaseManager.userId = userInfo.id
                BaseManager.userUId = userInfo.uid
                BaseManager.userMobile = userInfo.mobile
                BaseManager.userName = userInfo.userName
                BaseManager.userHeadImg = userInfo.userImgUrl
                BaseManager.isGuideFlag = userInfo.guideFlag
                BaseManager.cachedUserMobile = userInfo.completeMobile
                BaseManager.isPhoneAuthorization = userInfo.mobileAuthFlag
            }
            BaseManager.userRongYunToken = info.rcImToken
            // The broadcast comes after every BaseManager write so listeners see the finished
            // session.
            mvpView.sendLoginSuccessBroadcast()

            // MainActivity is refreshed only when ActivityCollector holds it under its simple
            // class name; otherwise nothing is refreshed.
            if (ActivityCollector.containsActivity(MainActivity::class.java.simpleName)) {
                val mainActivity = ActivityCollector.getActivity<MainActivity>(MainActivity::class.java.simpleName) as MainActivity
                mainActivity.refreshData()
            }
            // Both tracking calls cast mvpView to LoginActivity, so this path expects the view to
            // be that activity; success and failure send the same ids and differ only in the label
            // and the "result" value.
            BuryPointUtils.trackClick(mvpView as LoginActivity, "一键登录成功", "9085", "成功")
            val map = HashMap<String, String>()
            map.put("result", "成功")
            UMengEventUtils.sendEvent(mvpView as LoginActivity, "um0028", map)
        }, { error ->
            mvpView.onLoginError(error.message)
            mvpView.hideLoading()
            // On failure, the same tracking is sent with the failure label after the error is
            // shown.
            BuryPointUtils.trackClick(mvpView as LoginActivity, "一键登录失败", "9085", "失败")
            val map = HashMap<String, String>()
            map.put("result", "失败")
            UMengEventUtils.sendEvent(mvpView as LoginActivity, "um0028", map)
        })

        bindRxLifeEx(disposable, ON_DESTROY)
    }

    override fun setStatus(status: Int, flag: Boolean) {
        // 获取融云token
        val observable2 = HttpClientUtils.Builder.build(false).getRongYunImToken()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

        // The token string goes straight to onLoginSuccess, and loading is hidden afterwards on
        // both paths even though this method never shows it.
        val disposable2 = observable2.subscribeEx({ data: String? ->
            mvpView.onLoginSuccess(data!!)
            mvpView.hideLoading()
        }, { error ->
            mvpView.onLoginError(error.message)
            mvpView.hideLoading()
        })

        bindRxLifeEx(disposable2, ON_DESTROY)
    }
}
