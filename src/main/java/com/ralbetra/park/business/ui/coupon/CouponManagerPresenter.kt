/*
 * Presenter for a coupon management screen that sends coupon status changes, removals, moves and
 * paged list requests through the business HTTP client, running each request on an IO thread and
 * handling the result on the main thread. Each method follows the same path: show a loading
 * indicator, build the request, subscribe, then route success or failure to view callbacks and
 * close the indicator. Every subscription is bound to the ON_DESTROY lifecycle event through
 * bindRxLifeEx. The list request takes its body from the view's getParameter, while the page
 * argument only shapes how the response is read.
 */
package com.ralbetra.park.business.ui.coupon

import com.ralbetra.park.foundation.mvp.presenter.RxLifePresenter
import com.ralbetra.park.foundation.util.MyLogger
import com.ralbetra.park.industrialpark.data.http.BusinessHttpClientUtils
import com.google.gson.JsonObject
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class CouponManagerPresenter :RxLifePresenter<CouponManagerContract.ICouponManagerView>(),CouponManagerContract.ICouponManagerPresenter {
    override fun couponOperation(couponId: Int, operationType: Int) {
        mvpView.showLoading()
        // The body carries both values, and operationType is passed back to showOperationSuccess
        // so the view can tell which action finished.
        val jsonObject = JsonObject()
        jsonObject.addProperty("couponId",couponId)
        jsonObject.addProperty("operationType",operationType)
        val disposable = BusinessHttpClientUtils.Builder.build().couponOperation(jsonObject)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        bindRxLifeEx(disposable.subscribeEx({
            mvpView.showOperationSuccess(operationType)
            mvpView.hideLoading()
        },{
            mvpView.showErrorView(it.message)
            mvpView.hideLoading()
        }), RxLife.ON_DESTROY)
    }

    override fun couponRemove(couponId: Int) {
        mvpView.showLoading()
        val disposable = BusinessHttpClientUtils.Builder.build().couponRemove(couponId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        bindRxLifeEx(disposable.subscribeEx({
            mvpView.showRemoveSuccess()
            mvpView.hideLoading()
        },{
            mvpView.showErrorView(it.message)
            mvpView.hideLoading()
        }),RxLife.ON_DESTROY)
    }

    /**
     * Failure goes to showCouponMoveError rather than the generic error view, and hideLoading runs
     * on both paths whatever showLoading was.
     */
    override fun getCouponMove(tag: Int, data: JsonObject, showLoading: Boolean) {
        if (showLoading){
            mvpView.showLoading()
        }
        val disposable = BusinessHttpClientUtils.Builder.build().getCouponMove(data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        bindRxLifeEx(disposable.subscribeEx({
            mvpView.showCouponMoveSuccess()
            mvpView.hideLoading()
        },{
            mvpView.showCouponMoveError()
            mvpView.hideLoading()
        }),RxLifePresenter.RxLife.ON_DESTROY)
    }

    override fun getDataList(showLoading: Boolean, page: Int) {
        if (showLoading){
            mvpView.showLoading()
        }

        // The page number is not sent here; the request body comes entirely from the view.
        val disposable = BusinessHttpClientUtils.Builder.build().couponManagerList(mvpView.getParameter())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        bindRxLifeEx(disposable.subscribeEx({
            bean->
            bean?.let {
                val infoList = it.list
                // Load-more stays on when the total page count is unknown or not yet reached, so
                // page 2 of 3 keeps it on and page 3 of 3 turns it off.
                mvpView.setCanLoadMore(it.pages == null||page!=it.pages)
                if (null!=infoList){
                    if (infoList.isNotEmpty()){
                        mvpView.setData(infoList.toMutableList())
                    } else {
                        // An empty first page means there is nothing to show, while an empty later
                        // page only marks the end of the list.
                        if (page==1){
                            mvpView.showEmptyView()
                        } else {
                            mvpView.setCanLoadMore(false)
                        }
                    }
                }else{
                    mvpView.showEmptyView()
                }
            }?: let {
                mvpView.showEmptyView()
            }
            // showLoading picks which indicator to close: the loading view for a first load, or
            // the refresh and load-more state otherwise.
            if (showLoading){
                mvpView.hideLoading()
            } else {
                mvpView.refreshAndLoadComplete()
            }
        },{
            // The error path logs the throwable and closes the same indicator as the success path.
            MyLogger.logError("error:$it")
            mvpView.showErrorView()
            if (showLoading){
                mvpView.hideLoading()
            } else {
                mvpView.refreshAndLoadComplete()
            }
        }),RxLife.ON_DESTROY)
    }


}
