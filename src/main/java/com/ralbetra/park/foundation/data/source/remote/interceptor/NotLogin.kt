package com.ralbetra.park.foundation.data.source.remote.interceptor

import com.alibaba.android.arouter.launcher.ARouter
import com.ralbetra.burylib.utils.ErrorCode
import com.ralbetra.park.foundation.CommonData
import com.ralbetra.park.foundation.util.BaseManager

/**
 * An answer of 401: the session is over, so the user's data goes and the login screen opens.
 */
class NotLogin : ErrorCode {
    override fun match(code: Int): Boolean = code == CommonData.HttpCode.CODE_UNAUTHORIZED

    override fun handle() {
        BaseManager.clearUserData()
        (ARouter.getInstance().build("/app/login/service").navigation() as? ILoginUser)?.login()
    }
}
