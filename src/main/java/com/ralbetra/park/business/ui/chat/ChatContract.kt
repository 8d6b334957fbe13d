/*
 * Declares the view and presenter interfaces for the chat screen: the presenter starts each
 * request with an integer tag, and the view gets that same tag back with the result or the error.
 */
package com.ralbetra.park.business.ui.chat

import com.ralbetra.park.foundation.mvp.contract.IBaseLoading
import com.ralbetra.park.foundation.mvp.contract.IPresenterContract
import com.google.gson.JsonObject

interface ChatContract {
    interface IChatView : IBaseLoading {
        /**
         * data is untyped, so the tag is what tells the view which request this result belongs to.
         */
        fun onSuccess(tag:Int, data: Any?)

        fun showError(tag: Int, msg: String?)
    }


    interface IChatPresenter : IPresenterContract {

        fun createGroup(tag: Int, data: JsonObject, showLoading: Boolean)
        fun sendShopCard(tag: Int, data: JsonObject, showLoading: Boolean)
        fun sendFastAnswer(tag: Int, data: JsonObject, showLoading: Boolean)
        fun getShopDetailInfo(tag: Int, data: JsonObject, showLoading: Boolean)
        fun getShopId(tag: Int, data: JsonObject, showLoading: Boolean)
        fun getShopInfo(tag: Int, data: JsonObject, showLoading: Boolean)
        /**
         * This is the only request that takes a plain integer id instead of a JSON body.
         */
        fun getGoodsInfo(tag: Int, tagId: Int, showLoading: Boolean)
        fun setGroupId(tag: Int, data: JsonObject, showLoading: Boolean)
        fun isCreateGroupChat(tag: Int, data: JsonObject, showLoading: Boolean)
        fun getGuideList(tag: Int, data: JsonObject, showLoading: Boolean)
    }
}
