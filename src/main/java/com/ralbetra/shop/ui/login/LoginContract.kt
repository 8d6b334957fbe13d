/*
 * Declares the login view callbacks and presenter calls. LoginActivity implements ILoginView and
 * calls requestVerifyCode and loginWithWxCode, and results come back through the view methods.
 */
package com.ralbetra.shop.ui.login

import com.ralbetra.park.foundation.mvp.contract.IBaseLoading
import com.ralbetra.park.foundation.mvp.contract.IPresenterContract
import com.ralbetra.shop.data.bean.IMLoginBean
import com.google.gson.JsonObject

interface LoginContract {

    /**
     * Callbacks the presenter drives; LoginActivity routes each success path to cacheImConnection.
     */
    interface ILoginView : IBaseLoading {
        fun showVerificationCode(msg: String)
        fun onLoginSuccess(token: String)
        fun onLoginError(errorMsg: String?)
        fun onImLoginSuccess(imLoginBean: IMLoginBean)
        fun sendLoginSuccessBroadcast()
        fun startBindMobile()
    }

    interface ILoginPresenter : IPresenterContract {
        fun setStatus(type: Int, isFocus: Boolean)

        fun submitLogin(params: JsonObject)
        fun requestVerifyCode(phone: String)
        /**
         * Takes the code read from the "wxCode" broadcast extra.
         */
        fun loginWithWxCode(wxCode: String)
    }
}
