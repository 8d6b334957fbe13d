/*
 * Pairs a presenter contract and a view contract for the web screen. The presenter takes integer
 * codes, text, flags, a timestamp and Gson JsonObject payloads, and every method returns Unit. The
 * view supplies request parameters and an optional id and receives results and messages.
 */
package com.ralbetra.shop.web

import com.ralbetra.park.business.data.bean.SaveTakeLookBean
import com.ralbetra.park.foundation.mvp.contract.IBaseLoading
import com.ralbetra.park.foundation.mvp.contract.IPresenterContract
import com.google.gson.JsonObject

interface WebContract {

    /**
     * Extends IPresenterContract, so implementers must also meet that contract's members.
     */
    interface IWebPresenter : IPresenterContract {
        fun loadAction(action: Int)
        fun reportJson(action: Int, jsonObject: JsonObject, cookieString: Boolean)
        fun sendCode(code: Int, data: Int)
        fun sendCodeWithText(code: Int, data: Int, text: String)
        fun sendJson(code: Int, jsonObject: JsonObject)
        fun sendJsonFlagged(code: Int, jsonObject: JsonObject, cookieString: Boolean)
        fun sendPayload(jsonObject: JsonObject)
        fun sendText(code: Int, text: String)
        fun sendTextWithCode(code: Int, text: String, data: Int)
        /**
         * Same signature as requestPosterAsync; these are the only presenter methods that take a
         * callback parameter.
         */
        fun requestPoster(code: Int, text: String, listener: WebActivity.OnRequestPosterListener)
        fun sendFlag(code: Int, flag: Boolean)
        /**
         * The only presenter method that takes a Long.
         */
        fun setTimestamp(timestamp: Long)
        fun notifyCode(code: Int, data: Int)
        fun notifyJson(code: Int, jsonObject: JsonObject, cookieString: Boolean)
        fun notifyText(code: Int, text: String)
        fun requestPosterAsync(code: Int, text: String, listener: WebActivity.OnRequestPosterListener)
        fun notifyFlag(code: Int, flag: Boolean)
        fun reportText(code: Int, text: String)
        fun reportCode(code: Int, data: Int)
        fun updateCode(intentCode: Int, code: Int)
        fun confirmCode(action: Int, data: Int)
    }

    interface IWebView : IBaseLoading {
        /**
         * Non-null return, so implementers must always supply an object, even an empty one.
         */
        fun getRequestParams(): JsonObject
        /**
         * Nullable, so callers must handle a missing id.
         */
        fun getRealTimeId(): Long?
        fun onTakeLookSaved(result: SaveTakeLookBean, code: Int, success: Boolean)
        /**
         * message may be null, so implementers must tolerate an absent text.
         */
        fun showMessage(code: Int, message: String?)
        /**
         * data is typed Any?, so receivers must check its type or cast it before use.
         */
        fun showResult(code: Int, data: Any?)
    }
}
