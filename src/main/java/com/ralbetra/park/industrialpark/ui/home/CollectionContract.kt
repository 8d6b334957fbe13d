/*
 * Declares the presenter and view sides of a collection screen. The presenter takes paged loads or
 * JSON-bodied requests, and the view gets back results or messages keyed by an integer code.
 */
package com.ralbetra.park.industrialpark.ui.home

import com.ralbetra.park.foundation.mvp.contract.IBaseLoading
import com.ralbetra.park.foundation.mvp.contract.IPresenterContract
import com.google.gson.JsonObject

interface CollectionContract {

    /**
     * Each request carries an action code that the view gets back with the answer.
     */
    interface ICollectionPresenter : IPresenterContract {
        fun loadShopCollection(action: Int, pageNo: Int, isLoadingAction: Boolean)
        fun loadGoodsCollection(action: Int, pageNo: Int, isLoadingAction: Boolean)
        fun loadPushGoods(action: Int, jsonObject: JsonObject, isLoadingAction: Boolean)
        fun cancelCollection(action: Int, jsonObject: JsonObject, isLoadingAction: Boolean)
    }

    interface ICollectionView : IBaseLoading {
        /**
         * data is Any?, so the view casts it according to code.
         */
        fun showData(code: Int, data: Any?)
        fun showMessage(code: Int, msg: String?)
    }

}
