/*
 * Loads coupon record pages and writes off coupons by code for a view. Each request is built
 * through BusinessHttpClientUtils, runs on the io scheduler and delivers on the Android main
 * thread. Each subscription is bound through bindRxLifeEx to RxLife.ON_DESTROY. Both methods show
 * a loading indicator first and close it in both the success and the error callback, so the view's
 * loading state stays balanced.
 */
package com.ralbetra.park.business.ui.coupon

import com.ralbetra.park.foundation.mvp.presenter.RxLifePresenter
import com.ralbetra.park.foundation.util.MyLogger
import com.ralbetra.park.industrialpark.data.http.BusinessHttpClientUtils
import com.google.gson.JsonObject
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class CouponRecordPresenter : RxLifePresenter<CouponRecordContract.ICouponRecordView>(),
        CouponRecordContract.ICouponRecordPresenter {

    /**
     * isFirst chooses the large loading view over the refresh/load-more state. page only steers
     * the paging decisions below, because the request itself is built from mvpView.getParameter().
     */
    override fun getDataList(isFirst: Boolean, page: Int) {
        if (isFirst) mvpView.showLoading()//显示大的loading

        val viewObservable = BusinessHttpClientUtils.Builder.build()
                .getCouponRecordData(mvpView.getParameter())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

        bindRxLifeEx(viewObservable.subscribeEx({ t ->
            t?.apply {
                // Loading more stays enabled unless the server reports a page count equal to the
                // current page. For example, page 3 with pages 3 disables load-more, while a null
                // pages leaves it on.
                mvpView.setCanLoadMore(pages == null || page != pages)
                val list = list
                if (list != null) {
                    if (list.size > 0) {
                        mvpView.setData(list.toMutableList())
                    } else {
                        // An empty first page means there are no records at all. An empty later
                        // page only ends paging and keeps the rows already shown.
                        if (page == 1) {
                            mvpView.showEmptyView()
                        } else {
                            mvpView.setCanLoadMore(false)
                        }
                    }
                } else {
                    mvpView.showEmptyView()
                }
            } ?: mvpView.showEmptyView()
            if (isFirst) mvpView.hideLoading() else mvpView.refreshAndLoadComplete()
        }, { t ->
            MyLogger.logError("error:" + t)
            mvpView.showErrorView(t.message)
            if (isFirst) mvpView.hideLoading() else mvpView.refreshAndLoadComplete()
        }), RxLifePresenter.RxLife.ON_DESTROY)
    }

    /**
     * 优惠券核销
     */
    override fun couponWriteOff(couponCode: String) {
        mvpView.showLoading()
        val jsonObject = JsonObject()
        jsonObject.addProperty("couponCode", couponCode)
        val viewObservable = BusinessHttpClientUtils.Builder.build()
                .couponWriteOff(jsonObject)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        bindRxLifeEx(viewObservable.subscribeEx({
            mvpView.showScanSuccess()
            mvpView.hideLoading()
        }, {
            mvpView.showWriteOffErrorView(it.message)
            mvpView.hideLoading()
        }), RxLifePresenter.RxLife.ON_DESTROY)
    }
}
