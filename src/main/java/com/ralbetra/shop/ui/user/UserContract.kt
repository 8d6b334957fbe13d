/*
 * Declares the view and presenter pair for the visit-history screens. Presenters load paged goods
 * or shop visit lists and submit an operation on visit records named by ids. Views receive results
 * as a code plus untyped data, or a message.
 */
package com.ralbetra.shop.ui.user

import com.ralbetra.park.foundation.mvp.contract.IBaseLoading
import com.ralbetra.park.foundation.mvp.contract.IPresenterContract
import com.google.gson.JsonObject

interface UserContract {
    interface IUserView : IBaseLoading {

        /**
         * data is Any?, so an implementer must use code to tell which result type arrived before
         * casting.
         */
        fun showUserData(code: Int, data: Any?)
        fun showMessage(code: Int, message: String?)
    }

    interface IUserPresenter : IPresenterContract {
        fun loadVisitList(pageNum: Int, size: Int, group: Boolean)
        fun submitVisitRecord(op: Int, ids: JsonObject, group: Boolean)

        fun loadShopVisitList(pageNum: Int, size: Int, group: Boolean)
        fun submitShopVisitRecord(op: Int, ids: JsonObject, group: Boolean)
    }
}
