/*
 * Defines the presenter actions for the coupon list (paged fetch, status change, removal and scan
 * redemption) and the view callbacks that CouponManagerActivity implements to show each result.
 */
package com.ralbetra.park.business.ui.coupon

import com.ralbetra.park.business.data.bean.CouponManagerItem
import com.ralbetra.park.foundation.mvp.contract.IBaseLoading
import com.ralbetra.park.foundation.mvp.contract.IPresenterContract
import com.google.gson.JsonObject

interface CouponManagerContract {

    interface ICouponManagerPresenter : IPresenterContract {
        /**
         * pageIndex starts at 1. The activity passes true for isFirst on a full reload and false
         * on pull-to-refresh or load-more.
         */
        fun getDataList (isFirst: Boolean, pageIndex: Int)

        /**
         * 操作优惠券
         */
        fun couponOperation (couponId: Int, operationType: Int)

        /**
         * 优惠券删除
         */
        fun couponRemove (couponId: Int)

        /**
         * 扫码核销优惠券
         */
        fun getCouponMove (tag: Int, data: JsonObject, showLoading: Boolean)
    }

    /**
     * Each presenter action reports back through one of these callbacks, and the activity
     * refreshes the list after the success callbacks.
     */
    interface ICouponManagerView : IBaseLoading {

        fun refreshAndLoadComplete()

        fun setCanLoadMore(canLoad: Boolean)

        fun setData(dataList: MutableList<CouponManagerItem>)

        fun showEmptyView()

        fun showErrorView()

        fun showNoNetView()

        fun hideEmptyView()

        /**
         * Returns the current page number, the page size and the shop id.
         */
        fun getParameter(): JsonObject

        fun showErrorView(msg: String?)

        /**
         * 优惠券操作成功
         */
        fun showOperationSuccess(operationType: Int)

        /**
         * 优惠券删除成功
         */
        fun showRemoveSuccess()

        /**
         * 扫码核销成功
         */
        fun showCouponMoveSuccess()

        /**
         * 扫码核销失败
         */
        fun showCouponMoveError()
    }
}
