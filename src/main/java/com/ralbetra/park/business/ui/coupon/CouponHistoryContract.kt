/*
 * Declares the contract for the paged coupon history list. The presenter fetches one page at a
 * time. The view supplies the request body and renders data, empty, error, no-network,
 * refresh-done and can-load-more states.
 */
package com.ralbetra.park.business.ui.coupon

import com.ralbetra.park.business.data.bean.CouponListItem
import com.ralbetra.park.foundation.mvp.contract.IBaseLoading
import com.ralbetra.park.foundation.mvp.contract.IPresenterContract
import com.google.gson.JsonObject

interface CouponHistoryContract {

    interface ICouponHistoryPresenter : IPresenterContract {
        fun getDataList(isFirst: Boolean, pageIndex: Int)
    }


    interface ICouponHistoryView : IBaseLoading {
        fun setData(dataList: MutableList<CouponListItem>)
        fun showEmptyView()
        fun hideEmptyView()
        fun getParameter(): JsonObject
        fun showErrorView(msg: String?)
        fun showNoNetView()
        fun showErrorView()
        fun refreshAndLoadComplete()
        fun setCanLoadMore(canLoad: Boolean)
    }
}
