/*
 * Pairs the coupon record view with its presenter. The view supplies request parameters and
 * receives list data, paging, status screens and write-off results. The presenter loads pages and
 * writes off coupons by code.
 */
package com.ralbetra.park.business.ui.coupon

import com.ralbetra.park.business.data.bean.CouponRecordItem
import com.ralbetra.park.foundation.mvp.contract.IBaseLoading
import com.ralbetra.park.foundation.mvp.contract.IPresenterContract
import com.google.gson.JsonObject

interface CouponRecordContract {
    interface ICouponRecordView : IBaseLoading {

        fun getParameter(): JsonObject

        fun setData(dataList: MutableList<CouponRecordItem>)

        fun setCanLoadMore(canLoad: Boolean)

        fun refreshAndLoadComplete()

        fun showEmptyView()

        fun showErrorView()

        fun showErrorView(msg: String?)

        fun showNoNetView()

        fun hideEmptyView()

        fun showWriteOffErrorView(msg: String?)

        fun showScanSuccess()
    }

    interface ICouponRecordPresenter : IPresenterContract {

        /**
         * pageIndex is the page to load. The activity passes true for isFirst on full reloads and
         * on retry, and false for pull-to-refresh and load-more.
         */
        fun getDataList(isFirst: Boolean, pageIndex: Int)

        fun couponWriteOff(couponCode: String)

    }
}
