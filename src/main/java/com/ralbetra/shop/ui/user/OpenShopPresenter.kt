/*
 * Sends a shop-opening application and fetches city data for the open-shop view, each as one HTTP
 * call subscribed on an IO thread and delivered on the main thread. Both methods show the view's
 * loading state first and hide it again in both the success and the error callback. Each
 * subscription is passed to bindRxLifeEx with RxLife.ON_DESTROY.
 */
package com.ralbetra.shop.ui.user

import com.ralbetra.park.foundation.data.ResDelegate
import com.ralbetra.park.foundation.mvp.presenter.RxLifePresenter
import com.ralbetra.park.foundation.util.MyLogger
import com.ralbetra.park.industrialpark.data.http.HttpClientUtils
import com.ralbetra.shop.data.bean.CityDataBean
import com.google.gson.JsonObject
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.math.BigDecimal

class OpenShopPresenter : RxLifePresenter<OpenShopContract.IOpenShopView>() ,
    OpenShopContract.IOpenShopPresenter {

    override fun submitOpenShop(
        cityCode: Int,
        business: String,
        area: BigDecimal,
        phone: String,
        username: String
    ) {
        mvpView.showLoading()
        // Request body keys are cityCode, businessContents, shopArea, mobile and username; the
        // BigDecimal area goes in as a JSON number, not a string.
        val json = JsonObject()
        json.addProperty("cityCode",cityCode)
        json.addProperty("businessContents",business)
        json.addProperty("shopArea",area)
        json.addProperty("mobile",phone)
        json.addProperty("username",username);
        // Observing on the main thread lets both callbacks call the view directly.
        val observableHttp: Observable<ResDelegate<Boolean>> =
            HttpClientUtils.Builder.build().openShop(json)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        bindRxLifeEx(
            subscribeEx(observableHttp, { entity ->
                entity?.let {
                    MyLogger.logDebug(entity)
                    mvpView.showOpenResult(entity)
                }
                mvpView.hideLoading()
            }, { error ->
                mvpView.showErrorMessage(error.errorMsg)
                mvpView.hideLoading()
            }),RxLife.ON_DESTROY
        )
    }

    override fun loadCityData(){
        mvpView.showLoading()
        val observableHttp: Observable<ResDelegate<CityDataBean>> =
            HttpClientUtils.Builder.build().getCityData()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        bindRxLifeEx(
            subscribeEx(observableHttp, { entity ->
                entity?.let {
                    MyLogger.logDebug(entity)
                    mvpView.showCityData(entity)
                }
                mvpView.hideLoading()
            }, { error ->
                mvpView.showErrorMessage(error.errorMsg)
                mvpView.hideLoading()
            }),RxLife.ON_DESTROY
        )
    }
}
