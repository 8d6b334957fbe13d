/*
 * Defines the contract between the poster screen and its presenter. The presenter loads shop or
 * goods info by id, and the view gets the loaded bean or an error message on top of the base
 * loading calls.
 */
package com.ralbetra.park.business.ui.poster

import com.ralbetra.park.business.data.bean.GoodsInfoBean
import com.ralbetra.park.business.data.bean.ShopInfoBean
import com.ralbetra.park.foundation.mvp.contract.IBaseLoading
import com.ralbetra.park.foundation.mvp.contract.IPresenterContract

interface PosterContract {
    interface IPosterPresenter : IPresenterContract {
        fun getShopInfo(shopUniqueId : String)
        fun getGoodsInfo(tagId : String)
    }

    interface IPosterView : IBaseLoading{
        fun setShopData(data : ShopInfoBean)
        fun setGoodsData(data : GoodsInfoBean)
        fun showErrorView(msg : String?)
    }
}
