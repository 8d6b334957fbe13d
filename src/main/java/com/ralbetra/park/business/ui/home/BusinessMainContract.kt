/*
 * Defines how the business home screen's view and presenter talk to each other. Each presenter
 * request takes an integer tag, and the presenter hands that same tag back through onSuccess or
 * showError. This lets a single view handle the results of several different requests. The poster
 * requests also take a listener that is told separately whether the call worked.
 */
package com.ralbetra.park.business.ui.home

import com.ralbetra.park.foundation.mvp.contract.IBaseLoading
import com.ralbetra.park.foundation.mvp.contract.IPresenterContract
import com.google.gson.JsonObject

interface BusinessMainContract {

    interface IBusinessMainView : IBaseLoading {

        fun onSuccess(tag: Int, data: Any?)
        fun showError(tag: Int, msg: String?)
    }

    interface IBusinessMainPresenter : IPresenterContract {

        fun getShopList(tag: Int, showLoading: Boolean)

        fun getCustomerList(tag: Int, data: JsonObject, showLoading: Boolean)
        fun getAssistantList(tag: Int)
        fun getStarUserList(tag: Int, data: JsonObject)
        fun editUsername(tag: Int, username: String)

        fun guideAccept(tag: Int, data: JsonObject)

        fun getShopInfo(tag: Int, shopUniqueId: String, listener: BusinessMainActivity.OnRequestPosterListener)

        fun getGoodsInfo(tag: Int, tagId: String, listener: BusinessMainActivity.OnRequestPosterListener)

        fun checkVersion(tag: Int)
        fun download(tag: Int, url: String)

    }

}
