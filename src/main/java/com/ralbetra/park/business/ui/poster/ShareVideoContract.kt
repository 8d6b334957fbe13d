/*
 * Pairs the view and presenter sides of a sharing screen. The presenter takes a shop id, a tag id
 * or a video URL. The view has methods that take a ShopInfoBean, a GoodsInfoBean or the raw
 * download body.
 */
package com.ralbetra.park.business.ui.poster

import com.ralbetra.park.business.data.bean.GoodsInfoBean
import com.ralbetra.park.business.data.bean.ShopInfoBean
import com.ralbetra.park.foundation.mvp.contract.IBaseLoading
import com.ralbetra.park.foundation.mvp.contract.IPresenterContract
import okhttp3.ResponseBody

interface ShareVideoContract {

    interface IShareVideoView : IBaseLoading {
        fun setShopData(data: ShopInfoBean)

        fun setGoodsData(data: GoodsInfoBean)

        fun saveVideo(data: ResponseBody)

        /**
         * The message may be null.
         */
        fun showErrorView(msg: String?)
    }

    interface IShareVideoPresenter : IPresenterContract {

        fun getShopInfo(shopUniqueId: String)

        fun getGoodsInfo(tagId: String)

        fun downloadVideo(url: String)
    }
}
