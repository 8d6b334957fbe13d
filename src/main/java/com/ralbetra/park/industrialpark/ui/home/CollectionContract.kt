package com.ralbetra.park.industrialpark.ui.home

import com.ralbetra.park.foundation.mvp.contract.IBaseLoading
import com.ralbetra.park.foundation.mvp.contract.IPresenterContract
import com.google.gson.JsonObject

interface CollectionContract {

    /**
     * Each action has two forms: one takes a prepared JsonObject body, the other only an item id.
     * type and isRefresh pass through both.
     */
    interface ICollectionPresenter : IPresenterContract {
        fun addCollection(type: Int, body: JsonObject, isRefresh: Boolean)
        fun removeCollection(type: Int, body: JsonObject, isRefresh: Boolean)
        fun addCollection(type: Int, id: Int,  isRefresh: Boolean)
        fun removeCollection(type: Int, id: Int,  isRefresh: Boolean)
    }

    interface ICollectionView : IBaseLoading {
        /**
         * There are two overloads, so a null argument needs an explicit type to pick one.
         */
        fun showResult(code: Int, stringRes: String?)
        fun showResult(code: Int, data: Any?)
    }

}
