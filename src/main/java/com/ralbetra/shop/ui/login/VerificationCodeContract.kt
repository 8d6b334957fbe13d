/*
 * Declares both sides of the SMS-code login screen. The presenter requests a code, logs in, or
 * binds a mobile using a code, and the view receives one success or error callback for each
 * outcome.
 */
package com.ralbetra.shop.ui.login

import com.ralbetra.park.foundation.mvp.contract.IBaseLoading
import com.ralbetra.park.foundation.mvp.contract.IPresenterContract

interface VerificationCodeContract {
    interface IVerificationCodeView : IBaseLoading {
        fun onVerificationCodeSuccess(verificationCode: String)
        fun onVerificationCodeError(msg: String?)

        fun onLoginSuccess()
        fun onLoginError(msg: String?)
    }

    interface IVerificationCodePresenter : IPresenterContract {
        fun getVerificationCode2(mobile: String)
        fun login2(mobile: String, smsCode: String)
        fun bindMobile2(mobile: String,smsCode: String,unionid: String)
    }
}
