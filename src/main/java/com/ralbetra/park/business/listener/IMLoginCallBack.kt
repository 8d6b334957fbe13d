/*
 * Callback interface reporting whether a login failed or succeeded.
 */
package com.ralbetra.park.business.listener

interface IMLoginCallBack {
    fun onLoginError()
    fun onLoginSucess()
}
