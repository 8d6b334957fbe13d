/*
 * Builds the analytics endpoint's Retrofit service, converting JSON with AppGson's shared Gson.
 */
package com.ralbetra.burylib

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * The analytics endpoint's Retrofit.
 */
class BuryHttp(private val baseUrl: String) {

    /**
     * Each call makes a new OkHttpClient and Retrofit; only the ten-second connect timeout is set.
     */
    fun provideUserApi(): BuryApi = Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS).build())
            .addConverterFactory(GsonConverterFactory.create(AppGson.gson))
            .build()
            .create(BuryApi::class.java)
}
