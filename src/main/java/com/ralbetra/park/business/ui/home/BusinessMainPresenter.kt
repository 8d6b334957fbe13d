/*
 * Runs the home screen's server requests and passes each result to the view together with the
 * caller's tag. Most methods build a client through BusinessHttpClientUtils, run the call on the
 * io scheduler and observe it on the main thread. Those subscriptions are bound to ON_DESTROY.
 * Which methods show or hide the loading indicator varies, and the notes on each method say which.
 * download is different: it builds its own OkHttp and Retrofit client for each call and uses a
 * plain Callback, which is not tied to the lifecycle.
 */
package com.ralbetra.park.business.ui.home

import android.text.TextUtils
import com.ralbetra.park.business.data.repository.BusinessApi
import com.ralbetra.park.foundation.BaseApp
import com.ralbetra.park.foundation.mvp.presenter.RxLifePresenter
import com.ralbetra.park.foundation.util.BaseManager
import com.ralbetra.park.foundation.util.MyLogger
import com.ralbetra.park.industrialpark.data.http.BusinessHttpClientUtils
import com.google.gson.JsonObject
import com.mcxiaoke.packer.helper.PackerNg
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import java.util.concurrent.TimeUnit

class BusinessMainPresenter : RxLifePresenter<BusinessMainContract.IBusinessMainView>(), BusinessMainContract.IBusinessMainPresenter {

    /**
     * Only a result of exactly true counts as success, and then the view gets the username that
     * was sent, not the server's reply. A false or null result reports a fixed failure message
     * instead.
     */
    override fun editUsername(tag: Int, username: String) {
        mvpView.showLoading()
        val data = JsonObject()
        data.addProperty("id", BaseManager.userId)
        data.addProperty("userName", username)
        subscribeEx(BusinessHttpClientUtils.Builder.build().editUserInfo(data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()), { t: Boolean? ->
            when (t == true) {
                true -> mvpView.onSuccess(tag, username)
                else -> mvpView.showError(tag, "昵称修改失败")
            }
            mvpView.hideLoading()
        }, {
            mvpView.showError(tag, it.errorMsg)
            mvpView.hideLoading()
        }).bindRxLifeEx(RxLifePresenter.RxLife.ON_DESTROY)
    }

    /**
     * This method never calls showLoading, but it does call hideLoading when it finishes, so any
     * indicator the caller already showed is dismissed. A null result is still passed to
     * onSuccess.
     */
    override fun guideAccept(tag: Int, data: JsonObject) {
        subscribeEx(BusinessHttpClientUtils.Builder.build().guideAccept(data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()), {
            mvpView.onSuccess(tag, it)
            mvpView.hideLoading()
        }, {
            mvpView.showError(tag, it.errorMsg)
            mvpView.hideLoading()
        }).bindRxLifeEx(RxLifePresenter.RxLife.ON_DESTROY)

    }

    /**
     * The listener is told about the outcome as well as the view. A null result only reaches
     * listener.onError, and the view gets neither onSuccess nor showError, though hideLoading
     * still runs.
     */
    override fun getShopInfo(tag: Int, shopUniqueId: String, listener: BusinessMainActivity.OnRequestPosterListener) {
        mvpView.showLoading()
        subscribeEx(BusinessHttpClientUtils.Builder.build().getShareShopInfo(shopUniqueId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()), {
            if (it != null) {
                mvpView.onSuccess(tag, it)
                listener.onSuccess()
            } else {
                listener.onError()
            }
            mvpView.hideLoading()
        }, {
            listener.onError()
            MyLogger.logError("error:$it")
            mvpView.showError(tag, it.errorMsg)
            mvpView.hideLoading()
        }).bindRxLifeEx(RxLifePresenter.RxLife.ON_DESTROY)

    }

    /**
     * Works the same way as getShopInfo, but for a goods tag id.
     */
    override fun getGoodsInfo(tag: Int, tagId: String, listener: BusinessMainActivity.OnRequestPosterListener) {
        mvpView.showLoading()
        subscribeEx(BusinessHttpClientUtils.Builder.build().getShareGoodsInfo(tagId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()), {
            if (it != null) {
                mvpView.onSuccess(tag, it)
                listener.onSuccess()
            } else {
                listener.onError()
            }
            mvpView.hideLoading()

        }, {
            listener.onError()
            MyLogger.logError("error:$it")
            mvpView.showError(tag, it.errorMsg)
            mvpView.hideLoading()
        }).bindRxLifeEx(RxLifePresenter.RxLife.ON_DESTROY)
    }

    override fun checkVersion(tag: Int) {
        // A tag of 100 skips showing the loading indicator. hideLoading is still called when the
        // request finishes.
        if (tag != 100) {
            mvpView.showLoading()
        }
        var type = "1"
        // The channel is read from the installed APK's market information. If it is null or empty,
        // the fixed default "008" is used.
        var channelId = PackerNg.getMarket(BaseApp.appContext)
        if (TextUtils.isEmpty(channelId)) {
            channelId = "008"
        }
        subscribeEx(BusinessHttpClientUtils.Builder.build().getVersion(type, channelId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()), {
            // A null response skips onSuccess, and only hideLoading runs.
            it?.run {
                MyLogger.logDebug(this)
                mvpView.onSuccess(tag, this)
            }
            mvpView.hideLoading()
        }, {
            mvpView.showError(tag, it.errorMsg)
            mvpView.hideLoading()
        }).bindRxLifeEx(RxLifePresenter.RxLife.ON_DESTROY)
    }

    override fun download(tag: Int, url: String) {
        try {
            // The URL is split at its last slash. For ".../files/app.apk", name is "app.apk" and
            // requestUrl is ".../files/", which keeps the trailing slash that Retrofit's baseUrl
            // requires. If the URL contains no slash, requestUrl is empty, baseUrl throws, and the
            // catch below reports the failure.
            val name = url.substringAfterLast("/")
            val requestUrl = url.removeSuffix(name)
            // A fresh client is built on every call, with 20-second connect, read and write
            // timeouts and retry on connection failure.
            val okHttpClient = OkHttpClient.Builder()
                    .connectTimeout(20L, TimeUnit.SECONDS)
                    .readTimeout(20L, TimeUnit.SECONDS)
                    .writeTimeout(20L, TimeUnit.SECONDS)
                    .retryOnConnectionFailure(true)
                    .build()

            val retrofit = Retrofit.Builder()
                    .baseUrl(requestUrl)
                    .client(okHttpClient)
                    .build()
            val loadUrlApiService = retrofit.create(BusinessApi::class.java)
            val repos = loadUrlApiService.download(name)
            // The call is enqueued asynchronously, and no loading indicator is shown or hidden.
            // Because it is not bound to the lifecycle, the callbacks can still fire after the
            // presenter's ON_DESTROY.
            repos.enqueue(object : Callback<ResponseBody> {
                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                    // Success needs both a 2xx status and a non-null body, and the raw
                    // ResponseBody is handed to the view to consume.
                    if (response.body() != null && response.isSuccessful) {
                        mvpView.onSuccess(tag, response.body())
                    } else {
                        mvpView.showError(tag, "服务器返回错误")
                    }
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    mvpView.showError(tag, "网络不可用")
                }

            })
        } catch (e: Exception) {
            e.printStackTrace()
            mvpView.showError(tag, "更新失败，请稍后重试")
        }
    }

    /**
     * This method does not show the loading indicator, but it hides it on both success and error.
     */
    override fun getStarUserList(tag: Int, data: JsonObject) {
        subscribeEx(BusinessHttpClientUtils.Builder.build().getStarUserList(data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()), {
            it?.run {
                mvpView.onSuccess(tag, this)
            }
            mvpView.hideLoading()
        }, {
            MyLogger.logError("error:$it")
            mvpView.showError(tag, it.errorMsg)
            mvpView.hideLoading()
        }).bindRxLifeEx(RxLifePresenter.RxLife.ON_DESTROY)
    }

    /**
     * Unlike the other list requests, this one neither shows nor hides the loading indicator.
     */
    override fun getAssistantList(tag: Int) {
        subscribeEx(BusinessHttpClientUtils.Builder.build().getAssistantList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()), {
            it?.run {
                mvpView.onSuccess(tag, this)
            }
        }, {
            MyLogger.logError("error:$it")
            mvpView.showError(tag, it.errorMsg)
        }).bindRxLifeEx(RxLifePresenter.RxLife.ON_DESTROY)
    }

    /**
     * showLoading is optional, but hideLoading runs on every outcome, so it is safe to call when
     * no indicator is showing.
     */
    override fun getCustomerList(tag: Int, data: JsonObject, showLoading: Boolean) {
        if (showLoading)
            mvpView.showLoading()

        subscribeEx(BusinessHttpClientUtils.Builder.build().getCustomerList(data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()), {
            it?.run {
                mvpView.onSuccess(tag, this)
            }
            mvpView.hideLoading()
        }, {
            MyLogger.logError("error:$it")
            mvpView.showError(tag, it.errorMsg)
            mvpView.hideLoading()
        }).bindRxLifeEx(RxLifePresenter.RxLife.ON_DESTROY)
    }

    /**
     * Loads the shop list through getChangeShop. Loading is handled the same way as in
     * getCustomerList.
     */
    override fun getShopList(tag: Int, showLoading: Boolean) {
        if (showLoading)
            mvpView.showLoading()
        subscribeEx(BusinessHttpClientUtils.Builder.build().getChangeShop()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()), {
            it?.run {
                mvpView.onSuccess(tag, this)
            }
            mvpView.hideLoading()
        }, {
            MyLogger.logError("error:$it")
            mvpView.showError(tag, it.errorMsg)
            mvpView.hideLoading()
        }).bindRxLifeEx(RxLifePresenter.RxLife.ON_DESTROY)
    }


}
