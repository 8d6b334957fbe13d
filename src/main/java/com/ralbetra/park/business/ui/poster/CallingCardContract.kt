/*
 * Defines the calling-card screen's view-presenter contract: the presenter loads shop info by shop
 * unique id, and the view receives the resulting data or an error message.
 */
package com.ralbetra.park.business.ui.poster

import com.ralbetra.park.business.data.bean.ShopInfoBean
import com.ralbetra.park.foundation.mvp.contract.IBaseLoading
import com.ralbetra.park.foundation.mvp.contract.IPresenterContract

interface CallingCardContract {

    interface ICallingCardView : IBaseLoading{

        fun showErrorView(msg: String?)

        fun setShopData(data: ShopInfoBean)

    }

    interface ICallingCardPresenter: IPresenterContract{

        fun getShopInfo(shopUniqueId: String)
    }
}
