/*
 * A shop's hot-product status is fetched by the presenter and delivered to the view, or an error
 * message is shown instead.
 */
package com.ralbetra.park.business.ui.marketing

import com.ralbetra.park.business.data.bean.HotMoneyStatus
import com.ralbetra.park.foundation.mvp.contract.IBaseLoading
import com.ralbetra.park.foundation.mvp.contract.IPresenterContract

interface MarketingContract {
    interface IMarketingView : IBaseLoading {

        fun showErrorView(msg: String?)

        fun setHotMoneyStatus(data: HotMoneyStatus)
    }

    interface IMarketingPresenter : IPresenterContract {

        fun getHotMoneyNum(shopUniqueId: String)

    }
}
