/*
 * Defines the MVP contract between shop screens and their presenter. Every presenter request takes
 * an Int tag. The view gets outcomes back only through onSuccess and showError, which also carry a
 * tag, so one view can serve many request kinds. Most requests take a showLoading flag, so callers
 * can run them without the loading indicator.
 */
package com.ralbetra.park.business.ui.shop

import com.ralbetra.park.foundation.mvp.contract.IBaseLoading
import com.ralbetra.park.foundation.mvp.contract.IPresenterContract
import com.google.gson.JsonObject

import java.util.ArrayList

interface ShopContract {
    interface IShopView : IBaseLoading {
        fun showError(tag: Int, msg: String?)
        /**
         * data is untyped, so the receiver has to cast it according to the tag it handles.
         */
        fun onSuccess(tag: Int, data: Any?)
    }

    interface IShopPresenter : IPresenterContract {
        fun getShopInfo(tag: Int, shopUniqueId: String, showLoading: Boolean)
        fun getAliOssInfo(tag: Int)
        /**
         * These JsonObject methods take the request body ready-built by the caller rather than as
         * typed fields.
         */
        fun uploadOrDismountGoods(tag: Int, data: JsonObject, showLoading: Boolean)
        fun queryGuideType(tag: Int, shopId: String, showLoading: Boolean)
        fun uploadShopFile(tag: Int, path: ArrayList<String>, showLoading: Boolean)
        fun uploadShopLogo(tag: Int, path: ArrayList<String>, showLoading: Boolean)
        fun editShopInfo(tag: Int, data: JsonObject, showLoading: Boolean)
        fun addGoods(tag: Int, data: JsonObject, showLoading: Boolean)
        fun updateGoodsInfo(tag: Int, data: JsonObject, showLoading: Boolean)
        fun getGoodsInfo(tag: Int, tagId: String, showLoading: Boolean)
        fun getFileInfo(tag: Int, data: JsonObject)
        fun getLabelInfo(tag: Int, data: JsonObject, showLoading: Boolean)
        fun getClassifyInfo(tag: Int, showDisabel: Boolean, showLoading: Boolean)
        fun getShopCountAuthor(tag: Int, shopUniqueId: String, showLoading: Boolean)
    }
}
