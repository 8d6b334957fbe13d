/*
 * Fetches one page of VR goods on an IO thread, handles the result on the main thread, and drives
 * the view to show goods, toggle load-more, or fall back to the empty or error state. Both
 * callbacks finish by closing the loading indicator that matches the request kind. The
 * subscription is bound to the presenter's ON_DESTROY lifecycle event.
 */
package com.ralbetra.shop.ui.fragment.vr

import com.ralbetra.park.foundation.mvp.presenter.RxLifePresenter
import com.ralbetra.park.foundation.util.MyLogger
import com.ralbetra.park.industrialpark.data.http.HttpClientUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class VRGoodsListPresenter : RxLifePresenter<VRGoodsListContract.IVRGoodsListView>(), VRGoodsListContract.IVRGoodsListPresenter {


    /**
     * The request body comes entirely from the view's buildRequestParams, and page is not passed
     * to the request here. It is only compared against the response to decide the load-more state.
     */
    override fun requestGoods(isRefresh: Boolean, page: Int) {
        val observable = HttpClientUtils.Builder
                .build()
                .getVRListData(mvpView.buildRequestParams())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        this.bindRxLifeEx(this.subscribeEx(observable,
                { data ->
                    if (data != null) {
                        // Load-more stays enabled until the requested page equals the reported
                        // page count. For example, page 2 of 5 keeps it on, and page 5 of 5 turns
                        // it off.
                        mvpView.setHasLoadMore(page!= data.pages)
                        data.list?.let {
                            // An empty list on page 1 means there are no goods, so the empty view
                            // is shown. On a later page it only disables further loading.
                            if (it.isNotEmpty())
                                mvpView.showGoods(it)
                            else if (page == 1) {
                                //没有数据
                                mvpView.showLoading2()
                            } else {
                                mvpView.setHasLoadMore(false)
                            }
                        }
                    } else {
                        mvpView.showLoading2()
                    }
                    // isRefresh selects which indicator to close: the refresh spinner or the
                    // load-more footer.
                    if (isRefresh) {
                        mvpView.hideLoading()
                    } else {
                        mvpView.onLoadComplete()
                    }
                },
                { error ->
                    MyLogger.logError("error:$error")
                    // Errors show the error view but otherwise leave the load-more state
                    // unchanged.
                    mvpView.showError()
                    if (isRefresh) {
                        mvpView.hideLoading()
                    } else {
                        mvpView.onLoadComplete()
                    }
                }
        ), RxLifePresenter.RxLife.ON_DESTROY)
    }

}
