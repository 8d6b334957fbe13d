/*
 * Turns page actions into backend calls and sends each answer back to the view. Every method
 * builds a JsonObject body or passes one through, calls one endpoint on HttpClientUtils or
 * BusinessHttpClientUtils, runs it on the io scheduler and delivers on the Android main thread. It
 * then hands the subscription to bindRxLifeEx with ON_DESTROY. Success goes to mvpView.showResult
 * tagged with the caller's action code, and failure goes to showMessage with the error's msg, so
 * the view tells replies apart only by that code. Most paths end in hideLoading whether or not the
 * same method called showLoading, and two methods also report poster data through a listener.
 */
package com.ralbetra.shop.web

import com.ralbetra.park.business.data.bean.GoodsInfoBean
import com.ralbetra.park.business.data.bean.SaveTakeLookBean
import com.ralbetra.park.business.data.bean.ShopInfoBean
import com.ralbetra.park.business.data.bean.VRShopItem
import com.ralbetra.park.business.utils.CommonUtils
import com.ralbetra.park.foundation.data.ResDelegate
import com.ralbetra.park.foundation.mvp.presenter.RxLifePresenter
import com.ralbetra.park.foundation.util.AppUtils
import com.ralbetra.park.foundation.util.MyLogger
import com.ralbetra.park.industrialpark.data.http.BusinessHttpClientUtils
import com.ralbetra.park.industrialpark.data.http.HttpClientUtils
import com.ralbetra.shop.data.bean.ShareCMSBean
import com.ralbetra.shop.data.bean.ShopGoodsBean
import com.ralbetra.shop.data.bean.ShopGoodsDetailBean
import com.ralbetra.shop.data.bean.VRConfigBean
import com.ralbetra.shop.data.bean.VRListCategoryBean
import com.ralbetra.shop.data.bean.vr.CouponListForCBean
import com.ralbetra.shop.data.bean.vr.VrGoodsDetailsBean
import com.ralbetra.shop.data.bean.vr.VrShopDetailBean
import com.google.gson.JsonObject
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Holds no state of its own. Each call gets a client from Builder.build() and subscribes to its
 * own request, so calls are not made to wait for one another.
 */
class WebPresenter : RxLifePresenter<WebContract.IWebView>(), WebContract.IWebPresenter {
    /**
     * Shows loading, posts shopUniqueId and source to authMobile and passes the untyped reply
     * straight to showResult. Both outcomes clear the loading indicator.
     */
    override fun sendTextWithCode(action: Int, shopUniqueId: String, source: Int) {
        mvpView.showLoading()
        var json = JsonObject()
        json.addProperty("shopUniqueId", shopUniqueId)
        json.addProperty("source", source)
        val observable: Observable<ResDelegate<Any>> = HttpClientUtils.Builder.build().authMobile(json)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        // The first lambda handles a delivered reply and the second a failure whose msg is shown.
        // The same pair of callbacks repeats in the methods below, with small changes noted where
        // they occur.
        bindRxLifeEx(observable.subscribeEx({
            mvpView.showResult(action, it)
            mvpView.hideLoading()
        }, {
            mvpView.showMessage(action, it.msg)
            mvpView.hideLoading()
        }), RxLifePresenter.RxLife.ON_DESTROY)
    }


    /**
     * Posts the timestamp to goodsBrowse without showing loading. Both outcomes report under
     * action 0, a code shared with sendPayload and with the failure path of sendFlag, so the view
     * cannot tell these replies apart by code.
     */
    override fun setTimestamp(timestamp: Long) {

        val observable: Observable<ResDelegate<Boolean>> = HttpClientUtils.Builder.build().goodsBrowse(timestamp)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        bindRxLifeEx(observable.subscribeEx({
            mvpView.showResult(0, it)
            mvpView.hideLoading()
        }, {
            mvpView.showMessage(0, it.msg)
            mvpView.hideLoading()
        }), RxLifePresenter.RxLife.ON_DESTROY)
    }


    /**
     * Passes the caller's JsonObject unchanged to shopBrowse and, like setTimestamp, reports under
     * action 0.
     */
    override fun sendPayload(data: JsonObject) {
        val observable: Observable<ResDelegate<Boolean>> = HttpClientUtils.Builder.build().shopBrowse(data)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        bindRxLifeEx(observable.subscribeEx({
            mvpView.showResult(0, it)
            mvpView.hideLoading()
        }, {
            mvpView.showMessage(0, it.msg)
            mvpView.hideLoading()
        }), RxLifePresenter.RxLife.ON_DESTROY)
    }

    /**
     * Adds operation, from and appVersion to the object returned by getRequestParams, so that
     * object itself receives these fields. For any action except 10, a null getRealTimeId ends the
     * call before any request, with no callback, no onTakeLookSaved and no hideLoading. For
     * example, action 30 with no realTimeId sends nothing and reports nothing.
     */
    override fun sendFlag(action: Int, flag: Boolean) {
        val data: JsonObject =mvpView.getRequestParams()
        data.addProperty("operation", action)
        data.addProperty("from", "app")
        data.addProperty("appVersion", AppUtils.getVersionName())
        // operation 10 is sent without a realTimeId
        if (action != 10) {
            val realTimeId: Long? = mvpView.getRealTimeId()
            if (realTimeId == null) {
                return
            }
            data.addProperty("realTimeId", realTimeId)
        }
        // Posts the assembled body to saveTakeLookStatus. The flag is not part of the body; it is
        // only passed back to onTakeLookSaved along with the action.
        val observable: Observable<ResDelegate<SaveTakeLookBean>> = HttpClientUtils.Builder.build().saveTakeLookStatus(data)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        bindRxLifeEx(observable.subscribeEx({
            // A non-null result reaches onTakeLookSaved for every action. A null result is
            // dropped, except for action 30, which gets a bean of three nulls instead.
            if (it != null) {
                mvpView.onTakeLookSaved(it, action, flag)
            }else if (action==30){
                // operation 30 is always reported back, even without a result
                mvpView.onTakeLookSaved(SaveTakeLookBean(null,null,null),30, flag)
            }

            mvpView.hideLoading()
        }, {

            if (action==30){
                // operation 30 is always reported back, even on failure
                mvpView.onTakeLookSaved(SaveTakeLookBean(null,null,null),30, flag)
            }
            // Failures are shown under action 0 rather than the caller's action, and only after
            // the action 30 callback above.
            mvpView.showMessage(0, it.msg)
            mvpView.hideLoading()
        }), RxLifePresenter.RxLife.ON_DESTROY)
    }

    /**
     * Fetches shop share info from BusinessHttpClientUtils for a poster. The listener gets one
     * call per reply: onPosterDataLoaded with the shop bean in the first slot and null in the
     * second when the result is non-null, otherwise onPosterDataFailed, both for a null success
     * and for an error. A non-null result also goes to showResult before the listener.
     */
    override fun requestPoster(action: Int, shopUniqueId: String, listener:WebActivity.OnRequestPosterListener) {
        mvpView.showLoading()
        val observable: Observable<ResDelegate<ShopInfoBean>> = BusinessHttpClientUtils.Builder.build().getShareShopInfo(shopUniqueId)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        bindRxLifeEx(observable.subscribeEx({
            if (it != null) {
                mvpView.showResult(action, it)
                listener.onPosterDataLoaded(it,null)
            } else {
                listener.onPosterDataFailed()
            }
            mvpView.hideLoading()
        }, {
            listener.onPosterDataFailed()
            MyLogger.logError("error:$it")
            mvpView.showMessage(action, it.msg)
            mvpView.hideLoading()
        }), RxLifePresenter.RxLife.ON_DESTROY)
    }

    /**
     * Follows the same flow as requestPoster, but for goods info looked up by tagId. The bean goes
     * in the second slot of onPosterDataLoaded with null in the first, the reverse of
     * requestPoster.
     */
    override fun requestPosterAsync(action: Int, tagId: String, listener:WebActivity.OnRequestPosterListener) {
        mvpView.showLoading()
        val observable: Observable<ResDelegate<GoodsInfoBean>> = BusinessHttpClientUtils.Builder.build().getShareGoodsInfo(tagId)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        bindRxLifeEx(observable.subscribeEx({
            if (it != null) {
                mvpView.showResult(action, it)
                listener.onPosterDataLoaded(null,it)
            } else {
                listener.onPosterDataFailed()
            }
            mvpView.hideLoading()
        }, {
            listener.onPosterDataFailed()
            MyLogger.logError("error:$it")
            mvpView.showMessage(action, it.msg)
            mvpView.hideLoading()
        }), RxLifePresenter.RxLife.ON_DESTROY)
    }

    /**
     * Requests the coupon list for a shop without showing loading. A null result never reaches
     * showResult; instead the fixed escaped message in the code is shown under the same action.
     */
    override fun sendText(action: Int, shopUniqueId: String) {

        var json = JsonObject()
        json.addProperty("shopUniqueId", shopUniqueId)
        val observable: Observable<ResDelegate<CouponListForCBean>> = HttpClientUtils.Builder.build().couponListForC(json)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        bindRxLifeEx(observable.subscribeEx({
            if (it != null) {
                mvpView.showResult(action, it)
            } else {
                mvpView.showMessage(action, "\u6682\u65e0\u4f18\u60e0\u5238")
            }
            mvpView.hideLoading()
        }, {
            mvpView.showMessage(action, it.msg)
            mvpView.hideLoading()
        }), RxLifePresenter.RxLife.ON_DESTROY)
    }

    /**
     * Shows loading and posts couponId to couponTake. The reply is untyped, and showResult
     * receives it even when it is null.
     */
    override fun sendCode(action: Int, couponId: Int) {
        mvpView.showLoading()
        var json = JsonObject()
        json.addProperty("couponId", couponId)
        val observable: Observable<ResDelegate<Any>> = HttpClientUtils.Builder.build().couponTake(json)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        bindRxLifeEx(observable.subscribeEx({
            mvpView.showResult(action, it)
            mvpView.hideLoading()
        }, {
            mvpView.showMessage(action, it.msg)
            mvpView.hideLoading()
        }), RxLifePresenter.RxLife.ON_DESTROY)
    }

    /**
     * Fetches the category list for a shop. It calls hideLoading on both outcomes without calling
     * showLoading.
     */
    override fun notifyText(action: Int, shopUniqueId: String) {
        var json = JsonObject()
        json.addProperty("shopUniqueId", shopUniqueId)

        val observable: Observable<ResDelegate<List<VRListCategoryBean>>> = HttpClientUtils.Builder.build().getVRListCategory(json)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        bindRxLifeEx(observable.subscribeEx({
            mvpView.showResult(action, it)
            mvpView.hideLoading()
        }, {
            mvpView.showMessage(action, it.msg)
            mvpView.hideLoading()
        }), RxLifePresenter.RxLife.ON_DESTROY)
    }

    /**
     * Passes the caller's body unchanged to getVRShopDetial and forwards the shop detail to
     * showResult, whether or not it is null.
     */
    override fun sendJsonFlagged(action: Int, data: JsonObject, flag: Boolean) {

        val observable: Observable<ResDelegate<VrShopDetailBean>> = HttpClientUtils.Builder.build().getVRShopDetial(data)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        bindRxLifeEx(observable.subscribeEx({
            mvpView.showResult(action, it)
            mvpView.hideLoading()
        }, {
            mvpView.showMessage(action, it.msg)
            mvpView.hideLoading()
        }), RxLifePresenter.RxLife.ON_DESTROY)
    }

    /**
     * Posts the caller's body to shopCollectionOrCancle. Showing loading is optional, but
     * hideLoading runs on every reply, so passing false still hides any indicator that is already
     * visible.
     */
    override fun notifyJson(action: Int, data: JsonObject, showLoading: Boolean) {

        if (showLoading) {
            mvpView.showLoading()
        }
        val observable: Observable<ResDelegate<Boolean>> = HttpClientUtils.Builder.build().shopCollectionOrCancle(data)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        bindRxLifeEx(observable.subscribeEx({
            mvpView.showResult(action, it)
            mvpView.hideLoading()
        }, {
            mvpView.showMessage(action, it.msg)
            mvpView.hideLoading()
        }), RxLifePresenter.RxLife.ON_DESTROY)
    }

    /**
     * Shows loading and fetches the goods detail list for tagId. The whole list goes to
     * showResult, whether or not it is null.
     */
    override fun notifyCode(action: Int, tagId: Int) {
        mvpView.showLoading()
        var json = JsonObject()
        json.addProperty("tagId", tagId)
        val observable: Observable<ResDelegate<List<ShopGoodsDetailBean>>> = HttpClientUtils.Builder.build().getVRGoodsDetailsList(json)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        bindRxLifeEx(observable.subscribeEx({
            mvpView.showResult(action, it)
            mvpView.hideLoading()
        }, {
            mvpView.showMessage(action, it.msg)
            mvpView.hideLoading()
        }), RxLifePresenter.RxLife.ON_DESTROY)
    }

    /**
     * Fetches goods details for tagId and adds the device identifier from AppUtils.getAndroidId.
     * It also adds whatever values CommonUtils.lat and lon hold at the moment of the call.
     */
    override fun reportCode(action: Int, tagId: Int) {
        var json = JsonObject()
        json.addProperty("tagId", tagId)
        json.addProperty("userMid", AppUtils.getAndroidId())
        json.addProperty("latitude", CommonUtils.lat)
        json.addProperty("longitude", CommonUtils.lon)

        val observable: Observable<ResDelegate<VrGoodsDetailsBean>> = HttpClientUtils.Builder.build().getVRGoodsDetails(json)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        bindRxLifeEx(observable.subscribeEx({
            mvpView.showResult(action, it)
            mvpView.hideLoading()
        }, {
            mvpView.showMessage(action, it.msg)
            mvpView.hideLoading()
        }), RxLifePresenter.RxLife.ON_DESTROY)
    }

    /**
     * Shows loading and posts labelId to getVRGoodsCollect. confirmCode sends the same body to
     * getVRGoodsCancelCollect. Both report under the caller's action, so distinct action codes are
     * the only way the view can tell the two replies apart.
     */
    override fun updateCode(action: Int, labelId: Int) {
        mvpView.showLoading()

        var json = JsonObject()
        json.addProperty("labelId", labelId)

        val observable: Observable<ResDelegate<Boolean>> = HttpClientUtils.Builder.build().getVRGoodsCollect(json)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        bindRxLifeEx(observable.subscribeEx({
            mvpView.showResult(action, it)
            mvpView.hideLoading()
        }, {
            mvpView.showMessage(action, it.msg)
            mvpView.hideLoading()
        }), RxLifePresenter.RxLife.ON_DESTROY)
    }

    /**
     * Sends the same labelId body as updateCode, but to getVRGoodsCancelCollect.
     */
    override fun confirmCode(action: Int, labelId: Int) {
        mvpView.showLoading()
        var json = JsonObject()
        json.addProperty("labelId", labelId)

        val observable: Observable<ResDelegate<Boolean>> = HttpClientUtils.Builder.build().getVRGoodsCancelCollect(json)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        bindRxLifeEx(observable.subscribeEx({
            mvpView.showResult(action, it)
            mvpView.hideLoading()
        }, {
            mvpView.showMessage(action, it.msg)
            mvpView.hideLoading()
        }), RxLifePresenter.RxLife.ON_DESTROY)
    }

    /**
     * Requests one page of the shop's goods list with fixed extras: ten items per page,
     * depositFirst true and showCategoryId 0. For pageNo 3 the body is {pageNo:3, pageSize:10,
     * depositFirst:true, shopUniqueId, showCategoryId:0}. pageNo is sent without any check, so its
     * numbering base is set by the server.
     */
    override fun sendCodeWithText(action: Int, pageNo: Int, shopUniqueId: String) {

        var json = JsonObject()
        json.addProperty("pageNo", pageNo)
        json.addProperty("pageSize", 10)
        json.addProperty("depositFirst", true)
        json.addProperty("shopUniqueId", shopUniqueId)
        json.addProperty("showCategoryId", 0)
        val observable: Observable<ResDelegate<ShopGoodsBean>> = HttpClientUtils.Builder.build().getVRListData(json)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        bindRxLifeEx(observable.subscribeEx({
            mvpView.showResult(action, it)
            mvpView.hideLoading()
        }, {
            mvpView.showMessage(action, it.msg)
            mvpView.hideLoading()
        }), RxLifePresenter.RxLife.ON_DESTROY)
    }
    /**
     * Shows loading and fetches the share content for cmsUniqueId, forwarding the bean as it
     * arrives.
     */
    override fun reportText(action: Int, cmsUniqueId: String) {
        mvpView.showLoading()
        var json = JsonObject()
        json.addProperty("cmsUniqueId", cmsUniqueId)

        val observable: Observable<ResDelegate<ShareCMSBean>> = HttpClientUtils.Builder.build().getShareCMS(json)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        bindRxLifeEx(observable.subscribeEx({
            mvpView.showResult(action, it)
            mvpView.hideLoading()
        }, {
            mvpView.showMessage(action, it.msg)
            mvpView.hideLoading()
        }), RxLifePresenter.RxLife.ON_DESTROY)
    }

    /**
     * Fetches a list of strings from getFastAnswerList. It is the only method that never calls
     * showLoading or hideLoading, so any indicator stays as it was.
     */
    override fun sendJson(action: Int, data: JsonObject) {
        val observable: Observable<ResDelegate<List<String>>> = HttpClientUtils.Builder.build().getFastAnswerList(data)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        bindRxLifeEx(observable.subscribeEx({
            mvpView.showResult(action, it)
        }, {
            mvpView.showMessage(action, it.msg)
        }), RxLifePresenter.RxLife.ON_DESTROY)

    }

    /**
     * Fetches the shop list from BusinessHttpClientUtils, with loading shown only if requested. A
     * null list is skipped with no message, while errors are logged through MyLogger before
     * showMessage.
     */
    override fun notifyFlag(action: Int, showLoading: Boolean) {

        if (showLoading) {
            mvpView.showLoading()
        }

        val observable: Observable<ResDelegate<List<VRShopItem>>> = BusinessHttpClientUtils.Builder.build().getChangeShop()
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        bindRxLifeEx(observable.subscribeEx({
            if (it != null) {
                mvpView.showResult(action, it)
            }
            mvpView.hideLoading()
        }, {
            MyLogger.logError("error:$it")
            mvpView.showMessage(action, it.msg)
            mvpView.hideLoading()
        }), RxLifePresenter.RxLife.ON_DESTROY)
    }

    /**
     * Loads the config bean with the same null and error handling as notifyFlag, but never shows
     * loading itself.
     */
    override fun loadAction(action: Int) {

        val observable: Observable<ResDelegate<VRConfigBean>> = HttpClientUtils.Builder.build().getVRConfig()
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        bindRxLifeEx(observable.subscribeEx({
            if (it != null) {
                mvpView.showResult(action, it)
            }
            mvpView.hideLoading()
        }, {
            MyLogger.logError("error:$it")
            mvpView.showMessage(action, it.msg)
            mvpView.hideLoading()
        }), RxLifePresenter.RxLife.ON_DESTROY)
    }

    /**
     * Posts the caller's body to sendFastAnswer on BusinessHttpClientUtils, with loading shown
     * only if requested. The string reply goes to showResult, whether or not it is null.
     */
    override fun reportJson(action: Int, data: JsonObject, showLoading: Boolean) {
        if (showLoading) {
            mvpView.showLoading()
        }

        val observable: Observable<ResDelegate<String>> = BusinessHttpClientUtils.Builder.build().sendFastAnswer(data)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        bindRxLifeEx(observable.subscribeEx({
            mvpView.showResult(action, it)
            mvpView.hideLoading()
        }, {
            mvpView.showMessage(action, it.msg)
            mvpView.hideLoading()
        }), RxLifePresenter.RxLife.ON_DESTROY)
    }
}
