/*
 * Declares the view and presenter pair for the poster share screen. The presenter takes a shop
 * unique id or a tag id and answers through the view's data setters or showErrorView.
 */
package com.ralbetra.park.business.ui.poster

import com.ralbetra.park.business.data.bean.GoodsInfoBean
import com.ralbetra.park.business.data.bean.ShopInfoBean
import com.ralbetra.park.foundation.mvp.contract.IBaseLoading
import com.ralbetra.park.foundation.mvp.contract.IPresenterContract

interface PosterShareContract {
    interface IPosterShareView:IBaseLoading {
        fun setShopData(data: ShopInfoBean)
        fun setGoodsData(data: GoodsInfoBean)
        fun showErrorView(msg:String?)
    }
    interface IPosterSharePresenter:IPresenterContract {
        fun getShopInfo(shopUniqueId: String)
        fun getGoodsInfo(tagId: String)
    }
}
