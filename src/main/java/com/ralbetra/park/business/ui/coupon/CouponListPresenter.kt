/*
 * Fetches one page of coupons on the io scheduler, handles the result on the main thread and
 * drives the view from it, with the subscription bound to the ON_DESTROY lifecycle event.
 */
package com.ralbetra.park.business.ui.coupon

import com.ralbetra.park.foundation.mvp.presenter.RxLifePresenter
import com.ralbetra.park.foundation.util.MyLogger
import com.ralbetra.park.industrialpark.data.http.BusinessHttpClientUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 优惠券列表
 */
class CouponListPresenter : RxLifePresenter<CouponListContract.ICouponListView>(),CouponListContract.ICouponListPresenter{
    override fun getDataList(isFirst: Boolean, pageIndex: Int) {
        // isFirst sets the loading style: true shows the full loading indicator and hides it
        // afterwards, while false ends pull-to-refresh or load-more through
        // refreshAndLoadComplete.
        if (isFirst){
            mvpView.showLoading()
        }
        val resultRequest = BusinessHttpClientUtils.Builder.build().couponList(mvpView.getParameter())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        val subscribeEx = resultRequest.subscribeEx(
            { resData ->
                resData?.run {
                    // With pages = 3, page 2 keeps load-more on and page 3 turns it off; a null
                    // pages never turns it off here.
                    mvpView.setCanLoadMore(pages == null || pageIndex != pages)
                    val list = list
                    if (list != null){
                        if (list.isNotEmpty()){
                            mvpView.setData(list.toMutableList())
                        }else{
                            // An empty list on page 1 means there are no coupons at all, while on
                            // a later page it only stops paging.
                            if (pageIndex==1){
                                //第一次请求空页面
                                mvpView.showEmptyView()
                            }else{
                                //翻页直接不可加载
                                mvpView.setCanLoadMore(false)
                            }
                        }
                    }else{
                        mvpView.showEmptyView()
                    }
                }?:run{
                    mvpView.showEmptyView()
                }
                if (isFirst) {
                    mvpView.hideLoading()
                }else{
                    mvpView.refreshAndLoadComplete()
                }
            },
            { errorInfo ->
                MyLogger.logError("error:${errorInfo}")
                // A failed request switches the view to its error state whichever page was asked
                // for.
                mvpView.showErrorView()
                if (isFirst) {
                    mvpView.hideLoading()
                }else{
                    mvpView.refreshAndLoadComplete()
                }
            }
        )
        bindRxLifeEx(subscribeEx, RxLifePresenter.RxLife.ON_DESTROY)
    }
}
