/*
 * Declares the Retrofit endpoints for four report kinds. Each one POSTs the given map as URL query
 * parameters to a one-letter path relative to the client's base URL.
 */
package com.ralbetra.burylib;

import com.ralbetra.burylib.utils.Null;
import com.ralbetra.park.foundation.data.ResDelegate;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

public interface BuryApi {

    @POST("p")
    Call<ResDelegate<Null>> strikerP(@QueryMap Map<String, Object> params);

    @POST("f")
    Call<ResDelegate<Null>> strikerF(@QueryMap Map<String, Object> params);

    @POST("z")
    Call<ResDelegate<Null>> strikerZ(@QueryMap Map<String, Object> params);

    @POST("i")
    Call<ResDelegate<Null>> strikerI(@QueryMap Map<String, Object> params);
}
