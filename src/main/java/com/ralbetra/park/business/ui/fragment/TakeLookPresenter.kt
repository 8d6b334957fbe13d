/*
 * Fetches a paged list, switches a guide setting on or off, and loads guide counts for the
 * take-look view. Each request is built from BusinessHttpClientUtils, subscribed on the io
 * scheduler and observed on the Android main thread, so view callbacks run on the UI thread. The
 * subscription is then bound to the ON_DESTROY lifecycle event. The list request body comes from
 * the view's getParameter(), so the view owns the paging fields; pageIndex here is only compared
 * with the page count and used to pick the empty case.
 */
package com.ralbetra.park.business.ui.fragment

import com.ralbetra.park.business.data.bean.GuideNumBean
import com.ralbetra.park.business.data.bean.TakeLookBean
import com.ralbetra.park.foundation.data.ResDelegate
import com.ralbetra.park.foundation.mvp.presenter.RxLifePresenter
import com.ralbetra.park.foundation.util.BaseManager
import com.ralbetra.park.foundation.util.MyLogger
import com.ralbetra.park.industrialpark.data.http.BusinessHttpClientUtils
import com.google.gson.JsonObject
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class TakeLookPresenter : RxLifePresenter<TakeLookContract.ITakeLookView>(), TakeLookContract.ITakeLookPresenter {

    /**
     * When showLoading is true the loading indicator is used; otherwise the call is treated as
     * refresh or load-more, and both callbacks close the matching indicator.
     */
    override fun getDataList(showLoading: Boolean, pageIndex: Int) {
        if (showLoading)
            mvpView.showLoading()

        val observable: Observable<ResDelegate<TakeLookBean>> = BusinessHttpClientUtils.Builder.build().getTakeLookData(mvpView.getParameter())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

        bindRxLifeEx(subscribeEx(observable, {
            if (it != null) {
                // More pages exist while pageIndex differs from the reported page total: pageIndex
                // 2 with pages 3 gives true, and pageIndex 3 gives false.
                mvpView.setCanLoadMore(pageIndex != it.pages)
                // A null list changes nothing on the view, neither data nor the empty state.
                it.list?.let { dataList ->
                    if (dataList.isNotEmpty())
                        mvpView.setData(dataList)
                    else {
                        // An empty first page means there is no data at all, while an empty later
                        // page only stops further loading.
                        if (pageIndex == 1)
                            mvpView.showEmptyView()
                        else
                            mvpView.setCanLoadMore(false)
                    }
                }
            } else {
                mvpView.showEmptyView()
            }

            if (showLoading) {
                mvpView.hideLoading()
            } else {
                mvpView.refreshAndLoadComplete()
            }
        }, {
            MyLogger.logError("error:$it")
            mvpView.showErrorView()
            if (showLoading) {
                mvpView.hideLoading()
            } else {
                mvpView.refreshAndLoadComplete()
            }
        }), RxLifePresenter.RxLife.ON_DESTROY)
    }

    /**
     * The request body carries only the requested enable value.
     */
    override fun setGuideEnable(enable: Boolean) {
        val requestBody = JsonObject()
        requestBody.addProperty("enable", enable)
        mvpView.showLoading()
        val observable: Observable<ResDelegate<Boolean>> =
            BusinessHttpClientUtils.Builder.build().guideEnable(requestBody).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        bindRxLifeEx(subscribeEx(observable, {
            // The shared flag is written only after the server accepts the change.
            BaseManager.isGuideRealtimeFlag = enable
            mvpView.hideLoading()
        }, {
            // On failure the view's switch is set back to the opposite of the requested value.
            mvpView.setSWView(!enable)
            mvpView.showErrorView(it.msg)
            mvpView.hideLoading()
        }), RxLifePresenter.RxLife.ON_DESTROY)
    }

    /**
     * This request neither shows nor hides loading, and a null result is ignored.
     */
    override fun getGuideInfo() {
        val observable: Observable<ResDelegate<GuideNumBean>> =
            BusinessHttpClientUtils.Builder.build().getGuideInfo().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

        bindRxLifeEx(subscribeEx(observable, {
            if (it != null) {
                mvpView.setGuideInfo(it)
            }
        }, {
            mvpView.showErrorView(it.msg)
        }), RxLifePresenter.RxLife.ON_DESTROY)
    }
}
