/*
 * Builds a Retrofit service for MainApi from the NetWork instance for a given base URL, storing
 * the cache flag in a field before the lookup. Both branches give NetWork.getInstance the same URL
 * value, and the MainApi service is returned cast to the caller's T.
 */
package com.ralbetra.park.industrialpark.data.http

import com.ralbetra.park.foundation.data.source.remote.NetWork
import com.ralbetra.shop.Constant
import com.ralbetra.shop.data.repository.MainApi

class ApiFactory {
    private var api: Any? = null
    private var useCache = true

    fun <T> create(clazz: Class<T>, type: String, cached: Boolean = true): T {
        useCache = cached
        if (type == Constant.ConfigUrl.baseUrl) {
            api = NetWork.getInstance(Constant.ConfigUrl.baseUrl, useCache).getRetrofit()!!.create(MainApi::class.java)

        } else {
            api = NetWork.getInstance(type, useCache).getRetrofit()!!.create(MainApi::class.java)
        }
        return api as T
    }

}
