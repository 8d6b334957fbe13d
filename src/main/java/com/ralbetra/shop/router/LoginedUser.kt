/*
 * Router-registered login-user service. token() returns the token held by BaseManager. login()
 * first clears the push alias and tags on the application context and then navigates to the login
 * route. setContext ignores its argument.
 */
package com.ralbetra.shop.router

import android.content.Context
import cn.jpush.android.api.JPushInterface
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.ralbetra.park.foundation.BaseApp
import com.ralbetra.park.foundation.data.source.remote.interceptor.ILoginUser
import com.ralbetra.park.foundation.util.BaseManager

@Route(path = "/app/login/service")
class LoginedUser : ILoginUser {

    override fun token(): String {
        // The non-null assertion throws a NullPointerException if BaseManager holds no token at
        // the time of the call.
        return BaseManager.token!!
    }

    override fun setContext(context: Context?) {}

    override fun login() {

        BaseApp.appContext.let {
            JPushInterface.deleteAlias(it, 0)
            JPushInterface.cleanTags(it, 0)
        }
        // Navigation is requested only after both push-clearing calls have been issued on the
        // application context.
        ARouter.getInstance().build("/main/app/login").navigation()

    }
}
