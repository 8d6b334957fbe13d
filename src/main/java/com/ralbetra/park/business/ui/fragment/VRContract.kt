/*
 * Declares the view and presenter contract for the VR shop and goods screen. List loaders take
 * isFirst and pageIndex. The view reports paging through setCanLoadMore and refreshAndLoadComplete
 * and toggles the empty state with showEmptyView and hideEmptyView. Several presenter calls take
 * an Int tag and a showLoading flag, and getShopCountAuthorSuccess hands both back so the view can
 * tell concurrent calls apart.
 */
package com.ralbetra.park.business.ui.fragment

import com.ralbetra.park.business.data.bean.ShopBrowseBean
import com.ralbetra.park.business.data.bean.ShopCountAuthorBean
import com.ralbetra.park.business.data.bean.SortGoodsBean
import com.ralbetra.park.business.data.bean.VRGoodsItem
import com.ralbetra.park.business.data.bean.VRGoodsListItem
import com.ralbetra.park.business.data.bean.VRShopItem
import com.ralbetra.park.business.data.bean.shopmanager.GuideTypeBean
import com.ralbetra.park.foundation.mvp.contract.IBaseLoading
import com.ralbetra.park.foundation.mvp.contract.IPresenterContract
import com.google.gson.JsonObject

interface VRContract {

    interface IVRView : IBaseLoading {
        /**
         * A JSON object the view exposes as request parameters; its fields are up to the
         * implementing view.
         */
        val parameter: JsonObject
        fun showNoNetView()
        fun showErrorView(msg: String?)
        /**
         * One overload carries a message and the other does not, so callers without an error text
         * can still signal failure.
         */
        fun showErrorView()
        fun setShopData(dataList: MutableList<VRShopItem>)
        fun setGoodsData(dataList: MutableList<VRGoodsItem>)
        fun setVRGoodsListData(dataList: MutableList<VRGoodsListItem>)
        fun refreshAndLoadComplete()
        fun showEmptyView()
        fun hideEmptyView()
        fun setCanLoadMore(canLoad: Boolean)
        /**
         * Receives the Boolean outcome of an upload or dismount of goods.
         */
        fun uploadOrDismountGoodsSuccess(success: Boolean)
        fun getShopOverviewListSuccess(shopBrowseBean: ShopBrowseBean)
        fun getShopCountAuthorSuccess(
            tag: Int,
            shopCountAuthorBean: ShopCountAuthorBean,
            showLoading: Boolean
        )

        fun queryGuideTypeSuccess(guideTypeBean: GuideTypeBean)
        fun setShopsShowCategory(data: SortGoodsBean)
    }

    interface IVRPresenter : IPresenterContract {
        fun getShopData(isFirst: Boolean, pageIndex: Int)
        fun getShopList()
        fun getGoodsData(isFirst: Boolean, pageIndex: Int)
        fun getGoodsListData(isFirst: Boolean, pageIndex: Int)
        /**
         * data is the JSON body for the goods change, and the result comes back through
         * uploadOrDismountGoodsSuccess.
         */
        fun uploadOrDismountGoods(tag: Int, data: JsonObject, showLoading: Boolean)
        fun getShopOverviewList(tag: Int, data: JsonObject, showLoading: Boolean, pageIndex: Int)

        fun getShopCountAuthor(tag: Int, shopUniqueId: String, showLoading: Boolean)

        fun queryGuideType(tag: Int, shopId: String, showLoading: Boolean)

        /**
         * The result arrives through setShopsShowCategory as a SortGoodsBean.
         */
        fun getShopsShowCategory(shopUniqueId: String)
    }
}
