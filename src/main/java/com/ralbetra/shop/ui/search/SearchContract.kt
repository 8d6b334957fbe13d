/*
 * Declares the search screen's view and presenter contract. The presenter issues requests tagged
 * with an integer type, and the view receives the raw result or error message under that same
 * type.
 */
package com.ralbetra.shop.ui.search

import com.ralbetra.park.foundation.mvp.contract.IBaseLoading
import com.ralbetra.park.foundation.mvp.contract.IPresenterContract
import com.google.gson.JsonObject

/**
 * 搜索
 */
interface SearchContract {
    interface ISearchView : IBaseLoading {
        fun showResult(type: Int, httpResult: Any?)
        fun showError(type: Int, message: String?)
    }

    interface ISearchPresenter : IPresenterContract {
        fun loadSearchBean(type: Int)
        fun loadSearchTips(type: Int, key:String, showLoadingDialog : Boolean)
        fun loadFilterList(type: Int, params: JsonObject, showLoadingDialog : Boolean)
    }

}
