/*
 * Sets out how the coupon list screen and its presenter work together: the view supplies request
 * parameters and takes paged items, status states and the load-more flag, while the presenter
 * offers one call that fetches a page.
 */
package com.ralbetra.park.business.ui.coupon

import com.ralbetra.park.business.data.bean.CouponListItem
import com.ralbetra.park.foundation.mvp.contract.IBaseLoading
import com.ralbetra.park.foundation.mvp.contract.IPresenterContract
import com.google.gson.JsonObject

interface CouponListContract {

    interface ICouponListView: IBaseLoading {
        fun refreshAndLoadComplete()
        fun setCanLoadMore(canLoad: Boolean)
        fun setData(dataList: MutableList<CouponListItem>)
        fun showEmptyView()
        fun showErrorView()
        fun showErrorView(msg: String?)
        fun showNoNetView()
        fun hideEmptyView()
        fun getParameter(): JsonObject
    }

    interface ICouponListPresenter : IPresenterContract {
        fun getDataList(isFirst:Boolean,pageIndex: Int)
    }
}
