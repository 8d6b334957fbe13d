/*
 * Drives the user screen: logout, user info and the shop list. Each request runs on the io
 * scheduler, is observed on the main thread, and is bound to the ON_DESTROY lifecycle event.
 * logout shows loading and hides it on both paths. getShopList hides loading on both paths but
 * never shows it itself. getUserInfo leaves loading state alone.
 */
package com.ralbetra.park.business.ui.fragment

import com.ralbetra.park.business.data.bean.UserInfo
import com.ralbetra.park.business.data.bean.VRShopBean
import com.ralbetra.park.business.utils.CommonUtils
import com.ralbetra.park.foundation.data.ResDelegate
import com.ralbetra.park.foundation.mvp.presenter.RxLifePresenter
import com.ralbetra.park.foundation.util.MyLogger
import com.ralbetra.park.industrialpark.data.http.BusinessHttpClientUtils
import com.google.gson.JsonObject
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class UserPresenter : RxLifePresenter<UserContract.IUserView>(), UserContract.IUserPresenter {

    override fun logout() {
        mvpView.showLoading()
        val observable: Observable<ResDelegate<Boolean>> =
            BusinessHttpClientUtils.Builder.build().logout().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        bindRxLifeEx(subscribeEx(observable, {
            // A null result skips the success callback, but loading is still hidden.
            it?.let { it1 -> mvpView.showLogoutSuccessView(it1) }
            mvpView.hideLoading()
        }, {
            mvpView.showErrorView(it.msg)
            mvpView.hideLoading()
        }), RxLifePresenter.RxLife.ON_DESTROY)
    }


    override fun getUserInfo() {
        val observable: Observable<ResDelegate<UserInfo>> =
            BusinessHttpClientUtils.Builder.build().getUserInfo().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        bindRxLifeEx(subscribeEx(observable, {
            if (it != null) {
                // Logs the whole UserInfo object before handing it to the view.
                MyLogger.logDebug(it)
                mvpView.setUserInfo(it)
            }

        }, {
            mvpView.showErrorView(it.msg)
        }), RxLifePresenter.RxLife.ON_DESTROY)
    }

    /**
     * Requests page 1 with a page size of 9999, so one call returns the whole list in practice.
     * The coordinates are read from CommonUtils at call time.
     */
    override fun getShopList() {
        val params = JsonObject()
        params.addProperty("pageNo", 1)
        params.addProperty("pageSize", 9999)
        params.addProperty("lat", CommonUtils.lat)
        params.addProperty("lon", CommonUtils.lon)
        params.addProperty("name", "")
        val observable: Observable<ResDelegate<VRShopBean>> =
            BusinessHttpClientUtils.Builder.build().getVRShop(params).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        bindRxLifeEx(subscribeEx(observable, {
            if (it != null) {
                // A null result or a null list leaves the view's shop data unchanged.
                it.list?.let { dataList ->
                    mvpView.setShopData(dataList)
                }
            }
            mvpView.hideLoading()
        }, {
            MyLogger.logError("error:$it")
            mvpView.showErrorView(it.msg)
            mvpView.hideLoading()
        }), RxLifePresenter.RxLife.ON_DESTROY)
    }
}
