/*
 * Holds one process-wide Retrofit setup for a base URL, with OkHttp adding auth and app headers,
 * body logging and error-code handling. The first getInstance(baseUrl, isNeedLogin) call creates
 * the singleton, and later calls ignore their arguments and return that same instance. getRetrofit
 * rebuilds the client and Retrofit on every call from the stored OkHttpClient, using Gson for
 * conversion and RxJava2 call adapters.
 */
package com.ralbetra.park.foundation.data.source.remote

import android.text.TextUtils
import com.ralbetra.burylib.utils.ErrorCodeInterceptor
import com.ralbetra.park.foundation.data.source.remote.interceptor.NotLogin
import com.ralbetra.park.foundation.util.AppUtils
import com.ralbetra.park.foundation.util.BaseManager
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * 网络请求类
 * 单例
 */
class NetWork private constructor(baseUrl: String, isNeedLogin: Boolean) {
    private val DEFAULT_TIMEOUT = (100 * 1000).toLong()
    var mOkHttpClient: OkHttpClient
    private var retrofit: Retrofit? = null
    var mBaseUrl: String

    /**
     * Builds a fresh client derived from mOkHttpClient on each call, so repeated getRetrofit calls
     * do not stack interceptors on the shared base client.
     */
    private fun setData() {
        val interceptor = HttpLoggingInterceptor()
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY)
        val builder = mOkHttpClient.newBuilder()
        // DEFAULT_TIMEOUT is 100 * 1000 = 100000, applied here in milliseconds.
        builder.connectTimeout(DEFAULT_TIMEOUT, TimeUnit.MILLISECONDS)
        // This network interceptor adds headers to every outgoing request, and a null or empty
        // token is sent as an empty App-Token header.
        val client = builder.addNetworkInterceptor(Interceptor { chain ->
            var token = BaseManager.token
            if (TextUtils.isEmpty(token)) {
                token = ""
            }
            val builder = chain.request().newBuilder()
            chain.proceed(
                    builder.header("App-Token", token!!)
                            .header("app-pums-source", "android")
                            .header("App-Version", AppUtils.getVersionName())
                            .build())
        })
                .addInterceptor(interceptor)
                .addInterceptor(
                        ErrorCodeInterceptor().addCode(NotLogin())
                )
                .build()
        retrofit = Retrofit.Builder()
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(mBaseUrl)
                .build()
    }

    fun getRetrofit(): Retrofit? {
        setData()
        return retrofit
    }

    companion object {
        @Volatile
        private var instance: NetWork? = null
        /**
         * Returns null until a NetWork has been created or set.
         */
        fun getInstance(): NetWork? {
            return instance
        }

        fun setInstance(work: NetWork?) {
            instance = work
        }

        /**
         * Double-checked locking on the volatile instance means racing threads construct at most
         * one NetWork here.
         */
        fun getInstance(baseUrl: String, isNeedLogin: Boolean): NetWork {
            // 双重校验
            if (getInstance() == null) {
                synchronized(NetWork::class) {
                    if (getInstance() == null) {
                        setInstance(NetWork(baseUrl, isNeedLogin))
                    }
                }
            }
            return getInstance()!!
        }
    }

    init {
        mBaseUrl = baseUrl
        mOkHttpClient = OkHttpClient()
    }
}
