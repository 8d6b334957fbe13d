/*
 * Declares the two sides of the order screens. A screen implements OrderView and gets each answer
 * or failure under the code it chose when asking. The presenter side has one call per server
 * operation. Payment steps that need a token take it as a separate string next to their JSON body.
 */
package com.ralbetra.shop.ui.order

import com.ralbetra.park.foundation.mvp.contract.IBaseLoading
import com.ralbetra.park.foundation.mvp.contract.IPresenterContract
import com.google.gson.JsonObject

/**
 * 订单：我的订单、订单详情与支付订单三个页面共用的契约。
 * Every request carries a code that the view gets back with the answer or the error.
 */
interface OrderContract {

    interface OrderView : IBaseLoading {
        /**
         * result is Any? because each operation returns a different payload, so the view must cast
         * it according to what.
         */
        fun onResult(what: Int, result: Any?)
        /**
         * msg can be null when the failure carries no message.
         */
        fun onErrorResult(what: Int, msg: String?)
    }

    interface OrderPresenter : IPresenterContract {
        fun requestOrders(what: Int, params: JsonObject, showLoading: Boolean)
        fun requestOrderDetail(what: Int, orderCode: String, showLoading: Boolean)
        fun deleteOrder(what: Int, orderCode: String, showLoading: Boolean)
        fun confirmReceipt(what: Int, params: JsonObject, showLoading: Boolean)
        /**
         * Takes no showLoading flag; the presenter always runs this and getCityData without the
         * loading indicator.
         */
        fun requestPayToken(what: Int)
        fun createOrder(what: Int, params: JsonObject, token: String, showLoading: Boolean)
        fun requestPayParams(what: Int, params: JsonObject, token: String, showLoading: Boolean)
        fun queryPayResult(what: Int, params: JsonObject, showLoading: Boolean)
        fun checkGoodsStatus(what: Int, params: JsonObject, showLoading: Boolean)
        fun getGoodsInfo(what: Int, labelId: String, showLoading: Boolean)
        fun getCityData(what: Int)
    }
}
