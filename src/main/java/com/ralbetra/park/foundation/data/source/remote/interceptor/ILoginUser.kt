package com.ralbetra.park.foundation.data.source.remote.interceptor

import android.content.Context
import com.alibaba.android.arouter.facade.template.IProvider

/**
 * The signed-in user as an ARouter service: its token, and the way to the login screen.
 */
interface ILoginUser : IProvider {
    fun token(): String
    fun setContext(context: Context?)
    fun login()

    override fun init(context: Context?) = setContext(context)
}
