/*
 * Declares the contract between a main view and its presenter. Nearly every presenter call names a
 * list position, and the view answers with showData or showMessage for that position. Loading
 * control comes from IBaseLoading.
 */
package com.ralbetra.shop.ui.home

import com.ralbetra.park.foundation.mvp.contract.IBaseLoading
import com.ralbetra.park.foundation.mvp.contract.IPresenterContract
import com.google.gson.JsonObject

interface MainContract {

    interface IMainView : IBaseLoading{
        /**
         * data is Any?, so this call gives no type check on what reaches the item at that
         * position.
         */
        fun showData(position: Int, data: Any?)
        fun showMessage(position: Int, msg: String?)
    }

    interface IMainPresenter : IPresenterContract {
        fun requestByKey(position: Int, key: String)
        fun removeItem(position: Int)
        fun expandItem(position: Int)
        fun selectItem(position: Int)
        fun cancelItem(position: Int)
        fun deleteItem(position: Int)
        fun updateFlag(position: Int,flag:Boolean)
        fun setFlag(position: Int, flag: Boolean)
        fun setFlagWithCount(position: Int, flag: Boolean,count:Int)
        fun setFlagWithTag(position: Int, flag: Boolean,tag:String)
        fun updateByKey(position: Int, key: String)
        fun updatePayload(position: Int, body: JsonObject)
        fun submitPayload(position: Int, body: JsonObject)
        fun submitJson(body: JsonObject)
        fun refreshPage(position: Int)
    }

}
