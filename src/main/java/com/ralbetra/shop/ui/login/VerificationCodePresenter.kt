/*
 * Sends three SMS-code requests (request a code, log in, bind a mobile to a unionid) and routes
 * each reply back to the view. Each method first shows loading and builds a JSON body. It then
 * runs the call on the RxJava IO scheduler, delivers the result on the Android main thread, and
 * hides loading after the success or error callback. Login and bind share one success path:
 * saveLoginInfo copies the returned LoginInfo into the global BaseManager fields before the view
 * is told that login succeeded.
 */
package com.ralbetra.shop.ui.login

import com.ralbetra.park.foundation.mvp.presenter.RxLifePresenter
import com.ralbetra.park.foundation.util.BaseManager
import com.ralbetra.park.foundation.util.MyLogger
import com.ralbetra.park.industrialpark.data.http.HttpClientUtils
import com.ralbetra.shop.data.bean.LoginInfo
import com.ralbetra.shop.data.bean.UserInfo
import com.google.gson.JsonObject
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class VerificationCodePresenter() : RxLifePresenter<VerificationCodeContract.IVerificationCodeView>(), VerificationCodeContract.IVerificationCodePresenter {


    /**
     * The request body keys are mobile and smsCode, whatever the Kotlin parameter names are.
     * bindMobile2 sends the same two keys plus unionid.
     */
    override fun login2(phone: String, code: String) {
        mvpView.showLoading()
        val jsonObject = JsonObject()
        jsonObject.addProperty("mobile", phone)
        jsonObject.addProperty("smsCode", code)

        val subscribe = HttpClientUtils.Builder.build(false)
                .login(jsonObject)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribeEx(
                        {
                            // A null response skips all session writes, but the view is still told
                            // that login succeeded and loading is still hidden.
                            if (it != null) {
                                BaseManager.userRongYunToken = it.rcImToken
                                saveLoginInfo(it)
                            }
                            mvpView.onLoginSuccess()
                            mvpView.hideLoading()
                        },
                        {
                            // Only the error's msg reaches the view, and it may be null, as the
                            // contract's String? parameter allows.
                            mvpView.onLoginError(it.msg)
                            mvpView.hideLoading()
                        })

        bindRxLifeEx(subscribe, RxLifePresenter.RxLife.ON_DESTROY)
    }

    /**
     * The token is always overwritten. The user fields are written only when userVO is present, so
     * with a null userVO the earlier id, name, image and flags stay in BaseManager. The guideFlag
     * stored here is what WelcomeGuideActivity reads to choose its next screen.
     */
    private fun saveLoginInfo(data: LoginInfo) {
        BaseManager.token = data.token

        val userVO: UserInfo? = data.userVO
        if (userVO != null) {
            BaseManager.userId = userVO.id
            BaseManager.userUId = userVO.uid
            BaseManager.userMobile = userVO.mobile
            BaseManager.userName = userVO.userName
            BaseManager.userHeadImg = userVO.userImgUrl
            BaseManager.isGuideFlag = userVO.guideFlag
            // cachedUserMobile takes completeMobile while userMobile takes mobile, so the two
            // values can differ.
            BaseManager.cachedUserMobile = userVO.completeMobile
            BaseManager.isPhoneAuthorization = userVO.mobileAuthFlag

        }
    }

    override fun bindMobile2(phone: String, code: String, unionid: String) {
        mvpView.showLoading()
        val jsonObject = JsonObject()
        jsonObject.addProperty("mobile", phone)
        jsonObject.addProperty("smsCode", code)
        jsonObject.addProperty("unionid", unionid)

        val subscribe = HttpClientUtils.Builder.build(false)
                .bindMobile(jsonObject)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribeEx(
                        {
                            if (it != null) {
                                BaseManager.userRongYunToken = it.rcImToken
                                saveLoginInfo(it)
                            }
                            mvpView.onLoginSuccess()
                            mvpView.hideLoading()
                        },
                        {
                            mvpView.onLoginError(it.msg)
                            mvpView.hideLoading()
                        })

        bindRxLifeEx(subscribe, RxLifePresenter.RxLife.ON_DESTROY)
    }

    override fun getVerificationCode2(phone: String) {
        mvpView.showLoading()
        val jsonObject = JsonObject()
        jsonObject.addProperty("mobile", phone)
        val subscribe = HttpClientUtils.Builder.build(false)
                .getVerificationCode(jsonObject)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribeEx(
                        {
                            // A null reply becomes an empty string, both in the debug log and in
                            // the value passed to the view.
                            MyLogger.logDebug(it ?: "")
                            mvpView.onVerificationCodeSuccess(it ?: "")
                            mvpView.hideLoading()
                        },
                        {
                            mvpView.onVerificationCodeError(it.msg)
                            mvpView.hideLoading()
                        })

        bindRxLifeEx(subscribe, RxLifePresenter.RxLife.ON_DESTROY)
    }

}
