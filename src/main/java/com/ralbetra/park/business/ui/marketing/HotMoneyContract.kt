/*
 * Defines both sides of the hot-product screen. The view handles loading, paging, empty, error and
 * no-network states and supplies the shop id and request body. The presenter handles listing,
 * toggling and applying.
 */
package com.ralbetra.park.business.ui.marketing

import com.ralbetra.park.business.data.bean.HotMoneyItem
import com.ralbetra.park.foundation.mvp.contract.IBaseLoading
import com.ralbetra.park.foundation.mvp.contract.IPresenterContract
import com.google.gson.JsonObject

interface HotMoneyContract {
    interface IHotMoneyView : IBaseLoading {

        fun setData(dataList: List<HotMoneyItem>)

        fun showChangeHotMoney()

        fun showErrorView(msg: String?)

        fun setCanLoadMore(canLoad: Boolean)

        fun showNoNetView()

        fun showErrorView()

        fun showEmptyView()

        fun hideEmptyView()

        fun refreshAndLoadComplete()

        /**
         * 申请成功
         */
        fun applyHotMoneyPermissionSuccess()

        fun getShopId(): String

        fun getParameter(): JsonObject
    }

    interface IHotMoneyPresenter : IPresenterContract {

        /**
         * Page 1 is special: an empty result there shows the empty view instead of only stopping
         * paging.
         */
        fun getDataList(isFirst: Boolean, pageIndex: Int)

        fun setHotMoney(isHotMoney: Boolean, goodsId: Int)

        fun applyHotMoneyPermission(shopUniqueId: String)
    }
}
