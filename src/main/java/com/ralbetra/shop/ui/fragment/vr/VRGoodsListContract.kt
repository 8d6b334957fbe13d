/*
 * Ties a paged goods-list view to its presenter. requestGoods fetches one page, while the view
 * supplies the request body through buildRequestParams and receives results through showGoods,
 * setHasLoadMore and the status methods.
 */
package com.ralbetra.shop.ui.fragment.vr

import com.ralbetra.park.foundation.mvp.contract.IBaseLoading
import com.ralbetra.park.foundation.mvp.contract.IPresenterContract
import com.ralbetra.shop.data.bean.ShopGoodsDetailBean
import com.google.gson.JsonObject

interface VRGoodsListContract {

    interface IVRGoodsListView : IBaseLoading {

        fun onLoadComplete()

        fun showGoods(dataList: List<ShopGoodsDetailBean>)

        fun showToast(message: String?)

        fun setHasLoadMore(hasLoadMore: Boolean)

        fun showLoading2()

        fun showContent()

        fun showEmpty()

        fun showError()

        fun buildRequestParams(): JsonObject

    }

    interface IVRGoodsListPresenter : IPresenterContract {

        fun requestGoods(isRefreshing: Boolean, pageNo: Int)

    }

}
