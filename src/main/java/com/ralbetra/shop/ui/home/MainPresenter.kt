/*
 * Runs the home screen's network requests and hands each result to the view. Every method except
 * requestByKey builds a call through HttpClientUtils.Builder, subscribes on the IO scheduler and
 * observes on the main thread. Each then reports through mvpView.showData, or mvpView.showMessage
 * on error, passing back the caller's requestCode or flag so the view can tell the responses
 * apart. Each of these Rx subscriptions is registered with bindRxLifeEx at RxLife.ON_DESTROY. Some
 * handlers also write to BaseManager: the city-list cache, the located city and its code, and the
 * login token and profile fields. Later requests such as expandItem and setFlagWithCount read
 * BaseManager.userCityCode at call time.
 */
package com.ralbetra.shop.ui.home

import android.text.TextUtils
import com.ralbetra.park.foundation.BaseApp
import com.ralbetra.park.foundation.mvp.presenter.RxLifePresenter
import com.ralbetra.park.foundation.util.AppUtils
import com.ralbetra.park.foundation.util.BaseManager
import com.ralbetra.park.foundation.util.BuryPointUtils
import com.ralbetra.park.foundation.util.MyLogger
import com.ralbetra.park.foundation.util.bar.UMengEventUtils
import com.ralbetra.park.industrialpark.data.http.HttpClientUtils
import com.ralbetra.park.publicview.utils.GsonUtils
import com.ralbetra.shop.data.bean.ListCityBean
import com.ralbetra.shop.data.repository.MainApi
import com.ralbetra.shop.util.CommonUtils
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

/**
 * 主页面presenter
 */
class MainPresenter : RxLifePresenter<MainContract.IMainView>(), MainContract.IMainPresenter {
    /**
     * Uses build() with no argument, unlike most methods here, which pass false. A null result is
     * only skipped, so in that case the view gets neither showData nor showMessage.
     */
    override fun removeItem(requestCode: Int) {
        val flowable = HttpClientUtils.Builder
            .build()
            .getUserInfo()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeEx({
                if (null != it) {
                    MyLogger.logDebug(it)
                    mvpView.showData(requestCode, it)
                }
            }, {
                mvpView.showMessage(requestCode, it.message)
            })
        bindRxLifeEx(flowable, RxLifePresenter.RxLife.ON_DESTROY)
    }

    /**
     * Differs from selectItem only in passing "1" instead of "0" to goActivityPopup. Both report
     * to the same view methods and touch no loading indicator, so only requestCode separates their
     * responses.
     */
    override fun deleteItem(requestCode: Int) {
        val flowable = HttpClientUtils.Builder
            .build(false)
            .goActivityPopup("1")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeEx({
                mvpView.showData(requestCode, it)
            }, {
                // The error is logged under the "NewHome" tag before its message reaches the view.
                MyLogger.logErrorWithTag("NewHome", "error:$it")
                mvpView.showMessage(requestCode, it.message)
            })
        bindRxLifeEx(flowable, RxLifePresenter.RxLife.ON_DESTROY)
    }

    override fun selectItem(requestCode: Int) {
        val flowable = HttpClientUtils.Builder
            .build(false)
            .goActivityPopup("0")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeEx({
                mvpView.showData(requestCode, it)
            }, {
                MyLogger.logErrorWithTag("NewHome", "error:$it")
                mvpView.showMessage(requestCode, it.message)
            })
        bindRxLifeEx(flowable, RxLifePresenter.RxLife.ON_DESTROY)
    }

    /**
     * 请求城市列表
     *
     * @param flag
     */
    override fun setFlag(flag: Int, load: Boolean) {
        // The load flag only decides whether the spinner is shown. hideLoading still runs on both
        // success and error, whatever load was.
        if (load) mvpView.showLoading()
        val flowable = HttpClientUtils.Builder
            .build(false)
            .getCityList()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeEx({
                // The view is updated first. Then the whole response is written as JSON to
                // BaseManager.cacheCity, ahead of the null check below.
                mvpView.showData(flag, it)
                //缓存一份改数据
                BaseManager.cacheCity = GsonUtils.toJson(it)
                if (null != it) {
                    MyLogger.logErrorWithTag("cacheCity", it)
                    // Runs only for a non-null list, so the located-city fields are updated only
                    // after a successful, non-null response.
                    saveCityList(it)
                }
                mvpView.hideLoading()
            }, {
                mvpView.showMessage(flag, it.message)
                mvpView.hideLoading()
            })
        bindRxLifeEx(flowable, RxLifePresenter.RxLife.ON_DESTROY)
    }

    /**
     * 缓存用户定位所在的城市
     * */
    private fun saveCityList(it: ListCityBean) {
        // The first entry whose cityName equals BaseManager.userLocationCity wins, and the early
        // return skips the fallback. For example, a match with id 571 stores that entry's JSON and
        // the code "571". With an empty list or no match, control falls through to allCountry.
        for (i in it.generalCityVOList) {
            if (i.cityName == BaseManager.userLocationCity) {
                BaseManager.userLocationCityBean = GsonUtils.toJson(i)
                BaseManager.userLocationCityCode = i.id.toString()
                return
            }
        }

        // 接口没有匹配上，缓存全国
        BaseManager.userLocationCityBean = GsonUtils.toJson(it.allCountry)
        // The code is kept as a string, the same form as the matched-city branch.
        BaseManager.userLocationCityCode = it.allCountry.id.toString()
    }

    /**
     * 请求首页的数据
     * */
    override fun setFlagWithTag(flag: Int, load: Boolean, cityCode: String) {
        if (load) mvpView.showLoading()
        // updateByKey calls the same getMainInfo endpoint, but it never touches the loading
        // indicator and it logs errors; this variant pairs with the load flag.
        val flowable = HttpClientUtils.Builder
            .build(false)
            .getMainInfo(cityCode)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeEx({
                mvpView.showData(flag, it)
                mvpView.hideLoading()
            }, {
                mvpView.showMessage(flag, it.message)
                mvpView.hideLoading()
            })
        bindRxLifeEx(flowable, RxLifePresenter.RxLife.ON_DESTROY)
    }

    /**
     * 搜索热词
     * */
    override fun expandItem(requestCode: Int) {
        // BaseManager.userCityCode is read when this method is called, so the city in effect at
        // that moment decides the hot-word request. hideLoading runs on both outcomes, although
        // this method never shows loading.
        val flowable = HttpClientUtils.Builder
            .build()
            .getSearchBean(BaseManager.userCityCode)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeEx({
                mvpView.showData(requestCode, it)
                mvpView.hideLoading()
            }, {
                mvpView.showMessage(requestCode, it.message)
                mvpView.hideLoading()
            })
        bindRxLifeEx(flowable, RxLifePresenter.RxLife.ON_DESTROY)
    }

    /**
     * 栏目切换的字段
     * */
    override fun updateFlag(flag: Int, load: Boolean) {
        // Follows the same load pattern as setFlag: the spinner is optional at the start and
        // always hidden at the end.
        if (load) mvpView.showLoading()
        val flowable = HttpClientUtils.Builder
            .build(false)
            .getClassify()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeEx({
                mvpView.showData(flag, it)
                mvpView.hideLoading()
            }, {
                mvpView.showMessage(flag, it.message)
                mvpView.hideLoading()
            })
        bindRxLifeEx(flowable, RxLifePresenter.RxLife.ON_DESTROY)
    }


    override fun refreshPage(requestCode: Int) {
        // A requestCode of 100 suppresses the loading indicator; every other code shows it.
        // hideLoading is called on both outcomes either way.
        if (requestCode != 100) {
            mvpView.showLoading()
        }
        var channel = PackerNg.getMarket(BaseApp.appContext)
        // TextUtils.isEmpty covers both null and "". In either case the request sends "008" as the
        // channel.
        if (TextUtils.isEmpty(channel)) channel = "008"
        val flowable = HttpClientUtils.Builder
            .build(false)
            .getVersion("1", channel)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeEx({
                // As in removeItem, a null result gets no showData call, but hideLoading still
                // runs.
                if (null != it) {
                    MyLogger.logDebug(it)
                    mvpView.showData(requestCode, it)
                }
                mvpView.hideLoading()
            }, {
                mvpView.showMessage(requestCode, it.message)
                mvpView.hideLoading()
            })
        bindRxLifeEx(flowable, RxLifePresenter.RxLife.ON_DESTROY)
    }

    override fun requestByKey(flag: Int, url: String) {
        try {
            // For a url ending "files/app.apk", fileName is "app.apk" and baseUrl ends with
            // "files/", which meets Retrofit's rule that a base URL ends in a slash. If url has no
            // "/", fileName is the whole string and baseUrl is empty. Retrofit then rejects it
            // with an exception, and the catch below turns that into the failure message.
            val fileName = url.substringAfterLast("/")
            val baseUrl: String = url.removeSuffix(fileName)
            // A new client is built on every call, with 20-second connect, read and write timeouts
            // and retry on connection failure. It does not go through HttpClientUtils.
            val httpClient = OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .build()
            val retrofitBuilder = Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(httpClient)
                .build()
            val retrofit = retrofitBuilder.create(MainApi::class.java)
            val call: Call<ResponseBody> = retrofit.download(fileName)
            // The call is enqueued asynchronously with plain callbacks and is not registered with
            // bindRxLifeEx. On Android, Retrofit delivers these callbacks on the main thread.
            call.enqueue(object : Callback<ResponseBody> {
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    mvpView.showMessage(flag, "网络不可用")
                }

                override fun onResponse(
                    call: Call<ResponseBody>,
                    response: Response<ResponseBody>
                ) {
                    // A missing body or a non-2xx status reports a server error. Otherwise the
                    // unread ResponseBody goes to the view, which then has to read and close the
                    // stream.
                    if (null == response.body() || !response.isSuccessful) {
                        mvpView.showMessage(flag, "服务器返回错误")
                    } else {
                        mvpView.showData(flag, response.body())
                    }
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
            mvpView.showMessage(flag, "更新失败，请稍后重试")
        }
    }

    override fun submitPayload(flag: Int, data: JsonObject) {
        // Sends data unchanged to requestToutiaoCallBack. hideLoading runs on both outcomes,
        // although this method does not show loading.
        val flowable = HttpClientUtils.Builder.build(false)
            .requestToutiaoCallBack(data)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeEx({
                mvpView.showData(flag, it)
                mvpView.hideLoading()
            }, {
                mvpView.showMessage(flag, it.message)
                mvpView.hideLoading()
            })
        bindRxLifeEx(flowable, RxLifePresenter.RxLife.ON_DESTROY)
    }

    override fun submitJson(data: JsonObject) {
        mvpView.showLoading()
        val flowable = HttpClientUtils.Builder.build(false)
            .getLoginInfo(data)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeEx({
                // Loading is hidden first, so the spinner clears even if a later step in this
                // handler throws.
                mvpView.hideLoading()
                val userVO = it!!.userVO
                // The token and rcImToken are stored before the userVO check, so they are saved
                // even when userVO is null.
                BaseManager.token = it.token
                BaseManager.userRongYunToken = it.rcImToken
                if (null != userVO) {
                    BaseManager.userId = userVO.id
                    BaseManager.userUId = userVO.uid
                    BaseManager.userMobile = userVO.mobile
                    BaseManager.userName = userVO.userName
                    BaseManager.userHeadImg = userVO.userImgUrl
                    BaseManager.cachedUserMobile = userVO.completeMobile
                    BaseManager.isGuideFlag = userVO.guideFlag
                    BaseManager.isPhoneAuthorization = userVO.mobileAuthFlag
                }
                (mvpView as MainActivity).connectIM()
                // The success and failure branches send the same tracking id "9085" and differ
                // only in label and result text.
                BuryPointUtils.trackClick(
                    mvpView as MainActivity,
                    "一键登录成功",
                    "9085",
                    "成功"
                )
                // 友盟埋点
                val umMap: HashMap<String, String> = HashMap()
                umMap["result"] = "成功"
                // The result map holds a single "result" key, and the error branch sends the same
                // event name "um0028" with "失败" instead.
                UMengEventUtils.sendEvent(mvpView as MainActivity, "um0028", umMap)
            }, {
                mvpView.hideLoading()
                BuryPointUtils.trackClick(
                    mvpView as MainActivity,
                    "一键登录失败",
                    "9085",
                    "失败"
                )
                // 友盟埋点
                val umMap: HashMap<String, String> = HashMap()
                umMap["result"] = "失败"
                UMengEventUtils.sendEvent(mvpView as MainActivity, "um0028", umMap)
            })
        bindRxLifeEx(flowable, RxLifePresenter.RxLife.ON_DESTROY)
    }

    override fun updatePayload(flag: Int, data: JsonObject) {
        // Sends data unchanged to guideAccept. The view gets showData or showMessage with the
        // given flag, and hideLoading runs on both outcomes.
        val flowable = HttpClientUtils.Builder.build(false)
            .guideAccept(data)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeEx({
                mvpView.showData(flag, it)
                mvpView.hideLoading()
            }, {
                mvpView.showMessage(flag, it.message)
                mvpView.hideLoading()
            })
        bindRxLifeEx(flowable, RxLifePresenter.RxLife.ON_DESTROY)
    }


    override fun updateByKey(flag: Int, cityCode: String) {
        // Requests the same getMainInfo data as setFlagWithTag for the given cityCode. No spinner
        // is involved, and errors are logged under "NewHome" before being shown.
        val flowable = HttpClientUtils.Builder
            .build(false)
            .getMainInfo(cityCode)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeEx({
                mvpView.showData(flag, it)
            }, {
                MyLogger.logErrorWithTag("NewHome", "error:$it")
                mvpView.showMessage(flag, it.message)
            })
        bindRxLifeEx(flowable, RxLifePresenter.RxLife.ON_DESTROY)
    }

    override fun cancelItem(requestCode: Int) {
        // Fetches goCoupon with no parameters and reports through requestCode. Errors are logged
        // under "NewHome" as in deleteItem.
        val flowable = HttpClientUtils.Builder
            .build(false)
            .goCoupon()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeEx({
                mvpView.showData(requestCode, it)
            }, {
                MyLogger.logErrorWithTag("NewHome", "error:$it")
                mvpView.showMessage(requestCode, it.message)
            })
        bindRxLifeEx(flowable, RxLifePresenter.RxLife.ON_DESTROY)
    }

    /**
     * 分页请求首页列表
     * */
    override fun setFlagWithCount(flag: Int, load: Boolean, count: Int) {
        if (load) mvpView.showLoading()
        val params = JsonObject()
        // count is sent unchanged as pageNo, with a fixed pageSize of 10. The caller must advance
        // count itself to move between pages.
        params.addProperty("pageNo", count)
        params.addProperty("pageSize", 10)
        params.addProperty("lat", CommonUtils.getLatitude())
        params.addProperty("lon", CommonUtils.getLongitude())
        // The location, city code and Android ID are read at call time. This is where
        // BaseManager.userCityCode ties this request to the currently selected city.
        params.addProperty("cityCode", BaseManager.userCityCode)
        params.addProperty("userMid", AppUtils.getAndroidId())

        // Uses build() with no argument, as removeItem and expandItem do. Although load can show
        // the spinner, neither outcome here calls hideLoading.
        val flowable = HttpClientUtils.Builder
            .build()
            .getNewHomeList(params)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeEx({
                mvpView.showData(flag, it)
            }, {
                MyLogger.logErrorWithTag("NewHome", "error:$it")
                mvpView.showMessage(flag, it.message)
            })
        bindRxLifeEx(flowable, RxLifePresenter.RxLife.ON_DESTROY)
    }

}
