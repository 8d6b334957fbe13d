package com.ralbetra.park.business.utils

/**
 * IM login outcome, success or error, with no payload.
 */
interface IMLoginCallBack {
    fun onLoginSucess()
    fun onLoginError()
}
