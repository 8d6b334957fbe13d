/*
 * Loads shared shop and goods details and downloads a video file, reporting each outcome to the
 * bound view. getShopInfo and getGoodsInfo follow the same path: show loading, call
 * BusinessHttpClientUtils on the io scheduler, deliver on the main thread, then hide loading on
 * both success and error. Their subscriptions are bound to ON_DESTROY, so they are disposed with
 * the presenter. downloadVideo instead builds its own OkHttp and Retrofit pair for the URL's host
 * and folder. It hands the response body to the view's saveVideo and does not touch the loading
 * indicator.
 */
package com.ralbetra.park.business.ui.poster

import com.ralbetra.park.business.data.repository.BusinessApi
import com.ralbetra.park.foundation.mvp.presenter.RxLifePresenter
import com.ralbetra.park.foundation.util.MyLogger
import com.ralbetra.park.industrialpark.data.http.BusinessHttpClientUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit

class ShareVideoPresenter: RxLifePresenter<ShareVideoContract.IShareVideoView>(), ShareVideoContract.IShareVideoPresenter {

    override fun getShopInfo(shopUniqueId: String) {
        mvpView.showLoading()
        val observable =
            BusinessHttpClientUtils.Builder.build().getShareShopInfo(shopUniqueId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

        // A null payload skips setShopData but still hides loading, so the spinner never outlives
        // the request.
        bindRxLifeEx(subscribeEx(observable,
            onSuccess = {
                it?.let { data ->
                    mvpView.setShopData(data)
                }
                mvpView.hideLoading()
            },
            onError = {
                MyLogger.logError("error:${it}")
                mvpView.showErrorView(it.message)
                mvpView.hideLoading()
            }
        ), RxLifePresenter.RxLife.ON_DESTROY)
    }

    override fun getGoodsInfo(tagId: String) {
        mvpView.showLoading()

        val observable =
            BusinessHttpClientUtils.Builder.build().getShareGoodsInfo(tagId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

        // Same flow as getShopInfo; a null payload leaves the goods data on the view unchanged.
        bindRxLifeEx(subscribeEx(observable,
            onSuccess = {
                it?.let { data ->
                    mvpView.setGoodsData(data)
                }
                mvpView.hideLoading()
            },
            onError = {
                MyLogger.logError("error:${it}")
                mvpView.showErrorView(it.message)
                mvpView.hideLoading()
            }
        ),RxLifePresenter.RxLife.ON_DESTROY)
    }

    override fun downloadVideo(url: String) {
        try {
            var fileName = url.substringAfterLast("/")
            val baseUrl = url.removeSuffix(fileName)

            // A new client is built on every call, with 20-second timeouts and retry on connection
            // failure.
            val client = OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .build()
            val retrofit = Retrofit.Builder().client(client).baseUrl(baseUrl).build()
            val mService = retrofit.create(BusinessApi::class.java)
            val call = mService.download(fileName)
            // enqueue is asynchronous; on Android, Retrofit delivers these callbacks on the main
            // thread, so the view can be called directly.
            call.enqueue(object : Callback<ResponseBody> {
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    mvpView.showErrorView("网络不可用")
                }

                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                    // A missing body or a non-2xx status both end in the server-error message,
                    // never in saveVideo.
                    if (response.body() != null && response.isSuccessful) {
                        mvpView.saveVideo(response.body()!!)
                    }else{
                        mvpView.showErrorView("服务器返回错误")
                    }
                }
            })

        }catch (e: Exception) {
            // Only synchronous setup failures, such as URL parsing or service creation, land here;
            // network errors arrive in onFailure instead.
            e.printStackTrace()
            mvpView.showErrorView("更新失败，请稍后重试")
        }
    }
}
