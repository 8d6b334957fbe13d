/*
 * Loads one page of the coupon history list and maps the reply onto the view's paging, data and
 * empty states. The request parameters come from the view, so the page argument is only used to
 * decide whether more pages exist and whether an empty result means no data at all. Whether
 * loading was shown decides how the view is told the request finished, on success and on error
 * alike, and the subscription is tied to the ON_DESTROY lifecycle event.
 */
package com.ralbetra.park.business.ui.coupon

import com.ralbetra.park.foundation.mvp.presenter.RxLifePresenter
import com.ralbetra.park.foundation.util.MyLogger
import com.ralbetra.park.industrialpark.data.http.BusinessHttpClientUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class CouponHistoryPresenter: RxLifePresenter<CouponHistoryContract.ICouponHistoryView>(), CouponHistoryContract.ICouponHistoryPresenter{
    override fun getDataList(showLoading: Boolean, page: Int) {
        if(showLoading)
            mvpView.showLoading()

        bindRxLifeEx(subscribeEx(BusinessHttpClientUtils.Builder.build().couponList(mvpView.getParameter()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()), onSuccess = {
            it?.let {
                // More pages can load until the requested page equals the reply's page count: page
                // 2 of 3 pages keeps loading open, and page 3 of 3 closes it.
                mvpView.setCanLoadMore(page != it.pages)
                it.list.let {
                    if (it != null) {
                        if(it.isNotEmpty())
                            mvpView.setData(it.toMutableList())
                        else {
                            // An empty first page means there is no history, while an empty later
                            // page only ends paging.
                            if(page == 1)
                                mvpView.showEmptyView()
                            else{
                                mvpView.setCanLoadMore(false)
                            }

                        }
                    }else{
                        mvpView.showEmptyView()
                    }

                }
            } ?: run { mvpView.showEmptyView() }
            if(showLoading)
                mvpView.hideLoading()
            else
                mvpView.refreshAndLoadComplete()

        }, onError = {
            MyLogger.logError("error:${it}")
            mvpView.showErrorView()
            if(showLoading)
                mvpView.hideLoading()
            else
                mvpView.refreshAndLoadComplete()
        }), RxLifePresenter.RxLife.ON_DESTROY)
    }
}
