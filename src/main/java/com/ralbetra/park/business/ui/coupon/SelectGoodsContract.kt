/*
 * Defines how the goods screen and its presenter cooperate: the presenter asks the view for the
 * query through getParameter, requests a page, then pushes the items, paging flag and empty, error
 * or no-network states back through the view methods.
 */
package com.ralbetra.park.business.ui.coupon

import com.ralbetra.park.business.data.bean.VRGoodsItem
import com.ralbetra.park.foundation.mvp.contract.IBaseLoading
import com.ralbetra.park.foundation.mvp.contract.IPresenterContract
import com.google.gson.JsonObject

/**
 * 选择商品
 */
interface SelectGoodsContract {
    interface ISelectGoodsView : IBaseLoading {
        fun setGoodsData(dataList:MutableList<VRGoodsItem>)
        fun refreshAndLoadComplete()
        fun setCanLoadMore(canLoad:Boolean)
        fun showEmptyView()
        fun showErrorView()
        fun hideEmptyView()
        fun showNoNetView()
        fun getParameter():JsonObject
        fun showErrorView(msg:String?)
    }

    interface ISelectGoodsPresenter : IPresenterContract {
        fun getGoodsData(isFirst: Boolean, pageIndex:Int)
    }
}
