/*
 * Sends report models to a server through one shared Retrofit service that is created on first
 * use. getInstance builds the single BuryClient, and its constructor stores the BuryApi from
 * BuryHttp in a static field. Each striker method then turns a BuryModel into a map with
 * ObjectUtil and enqueues the matching BuryApi call. Results only reach the log: the methods
 * return nothing and catch their exceptions, so callers cannot learn whether a report arrived.
 */
package com.ralbetra.burylib;

import android.util.Log;

import com.ralbetra.burylib.utils.Null;
import com.ralbetra.park.foundation.data.ResDelegate;
import com.ralbetra.burylib.utils.ObjectUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BuryClient {

    /**
     * Marked volatile so the unlocked read in getInstance sees a fully constructed client that
     * another thread published.
     */
    private static volatile BuryClient instance;

    /**
     * Static and written only by the private constructor, which getInstance runs once, so every
     * caller shares this one service.
     */
    private static BuryApi buryApi;

    public static final String TAG = "BuryClient";

    /**
     * Only the first call's base_url is used. Later calls return the existing client and ignore
     * the argument, so getInstance("a") followed by getInstance("b") keeps sending to "a".
     */
    public static BuryClient getInstance(String base_url) {
        if (instance == null) {
            Log.e(TAG, "create");
            // The second null check inside the lock stops two threads that both passed the first
            // check from building two clients.
            synchronized (BuryClient.class) {
                if (instance == null) {
                    instance = new BuryClient(base_url);
                }
            }
        } else {
            Log.e(TAG, "repeat");
        }
        return instance;
    }

    private BuryClient(String base_url) {
        buryApi = new BuryHttp(base_url).provideUserApi();
    }

    /**
     * Sends the model as a "p" report asynchronously and returns at once; the outcome is only
     * written to the log.
     */
    public void strikerP(BuryModel model) {

        try {
            buryApi.strikerP(ObjectUtil.objectToMap(model)).enqueue(new Callback<ResDelegate<Null>>() {
                @Override
                public void onResponse(Call<ResDelegate<Null>> call, Response<ResDelegate<Null>> response) {
                    try {
                        // getCode reads the code inside the response body, not the HTTP status.
                        // For a non-2xx HTTP reply Retrofit leaves body() null, so this line
                        // throws and the catch below handles it.
                        if (response.body().getCode() == 200) {
                            Log.e(TAG, "onResponse: success");
                        } else {
                            Log.e(TAG, "onResponse:" + response.toString());
                        }

                    } catch (Exception e) {
                        // Any exception here, a null body included, is logged with the raw
                        // response instead of being rethrown, so a bad reply cannot break the
                        // callback.
                        Log.e(TAG, "bury onResponse: json error" + response.toString());
                    }
                }

                @Override
                public void onFailure(Call<ResDelegate<Null>> call, Throwable throwable) {
                    // Reached when the request failed at the network level or its reply could not
                    // be converted. The report is dropped and never retried.
                    Log.e(TAG, "onFailure: ", throwable);
                }
            });
        } catch (Exception e) {
            // Catches synchronous failures, such as objectToMap throwing while it builds the map;
            // the report is dropped and only the stack trace is printed.
            e.printStackTrace();
        }
    }

    /**
     * Same flow as strikerP, posting to the "f" endpoint.
     */
    public void strikerF(BuryModel model) {

        try {
            buryApi.strikerF(ObjectUtil.objectToMap(model)).enqueue(new Callback<ResDelegate<Null>>() {
                @Override
                public void onResponse(Call<ResDelegate<Null>> call, Response<ResDelegate<Null>> response) {
                    try {

                        // A 200 in the body counts as success; any other body code is logged with
                        // the response and still ends the call.
                        if (response.body().getCode() == 200) {
                            Log.e(TAG, "onResponse: success");
                        } else {
                            Log.e(TAG, "onResponse:" + response.toString());
                        }

                    } catch (Exception e) {
                        Log.e(TAG, "bury onResponse: json error" + response.toString());
                    }
                }

                @Override
                public void onFailure(Call<ResDelegate<Null>> call, Throwable throwable) {
                    Log.e(TAG, "onFailure: ", throwable);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as strikerP, posting to the "z" endpoint.
     */
    public void strikerZ(BuryModel model) {

        try {
            buryApi.strikerZ(ObjectUtil.objectToMap(model)).enqueue(new Callback<ResDelegate<Null>>() {
                @Override
                public void onResponse(Call<ResDelegate<Null>> call, Response<ResDelegate<Null>> response) {
                    try {
                        if (response.body().getCode() == 200) {
                            Log.e(TAG, "onResponse: success");
                        } else {
                            Log.e(TAG, "onResponse:" + response.toString());
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "bury onResponse: json error" + response.toString());
                    }
                }

                @Override
                public void onFailure(Call<ResDelegate<Null>> call, Throwable throwable) {
                    Log.e(TAG, "onFailure: ", throwable);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as strikerP, posting to the "i" endpoint.
     */
    public void strikerI(BuryModel model) {

        try {
            buryApi.strikerI(ObjectUtil.objectToMap(model)).enqueue(new Callback<ResDelegate<Null>>() {
                @Override
                public void onResponse(Call<ResDelegate<Null>> call, Response<ResDelegate<Null>> response) {
                    try {
                        if (response.body().getCode() == 200) {
                            Log.e(TAG, "onResponse: success");
                        } else {
                            Log.e(TAG, "onResponse:" + response.toString());
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "bury onResponse: json error" + response.toString());
                    }
                }

                @Override
                public void onFailure(Call<ResDelegate<Null>> call, Throwable throwable) {
                    Log.e(TAG, "onFailure: ", throwable);
                }
            });
        } catch (Exception e) {
            // The exception stops here, so a failure to build or enqueue the request never reaches
            // the caller.
            e.printStackTrace();
        }
    }
}
