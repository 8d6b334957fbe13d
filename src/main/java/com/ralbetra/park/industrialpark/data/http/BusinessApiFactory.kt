/*
 * Builds a Retrofit service for BusinessApi from the NetWork instance for the given base URL and
 * returns it cast to T. No caller can set useCache, and nothing in this class assigns it, so
 * NetWork.getInstance always receives true.
 */
package com.ralbetra.park.industrialpark.data.http

import com.ralbetra.park.business.constant.BusinessConstant
import com.ralbetra.park.business.data.repository.BusinessApi
import com.ralbetra.park.foundation.data.source.remote.NetWork

class BusinessApiFactory {
    private var api: Any? = null
    private var useCache = true

    fun <T> create(clazz: Class<T>, type: String): T {
        // When type equals BASE_URL both branches pass the same URL, so the result depends only on
        // type.
        api = if (type == BusinessConstant.ConfigUrl.BASE_URL) {
            NetWork.getInstance(
                BusinessConstant.ConfigUrl.BASE_URL,
                useCache
            ).getRetrofit()!!.create(BusinessApi::class.java)

        } else {
            NetWork.getInstance(type, useCache).getRetrofit()!!.create(BusinessApi::class.java)
        }
        return api as T
    }

}
