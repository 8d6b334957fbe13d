/*
 * Exposes entry points that JavaScript in a WebView can call and logs each such call. Action calls
 * go to a JSActionBridge built from the activity and WebView. The two _app_call overloads differ
 * only in where the fourth argument comes from, while the ready, log and trigger entries only log.
 * pauseBridge, destroyBridge and resumeBridge call the bridge's pause, release and goChatPage, and
 * every bridge call is skipped when bridge is null.
 */
package com.ralbetra.shop.web

import android.app.Activity
import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.ralbetra.park.foundation.util.MyLogger
import java.io.UnsupportedEncodingException

class WebJSInterface(context: Activity, webView: WebView) {
    /**
     * Public and nullable, so outside code may replace or clear it, and after it is cleared
     * dispatch and lifecycle calls do nothing.
     */
    var bridge: JSActionBridge? = JSActionBridge(context, webView)

    /**
     * The annotation makes this method callable from page script once the object is added to the
     * WebView, and such calls arrive on a WebView background thread rather than the UI thread.
     */
    @JavascriptInterface
    @Throws(UnsupportedEncodingException::class)
    fun _app_call(uuid: String, action: String, parameter: String?, webViewAlias: String?) {
        MyLogger.logError("_app_call:uuid=$uuid;action==$action;parameter=$parameter;webViewAlias=$webViewAlias")
        dispatchAction(uuid, action, parameter, webViewAlias)
    }

    @JavascriptInterface
    @Throws(UnsupportedEncodingException::class)
    fun _app_call(uuid: String, action: String, parameter: String?) {
        MyLogger.logError("_app_call:uuid=$uuid;action=$action;parameter=$parameter")
        // Without an alias from the page, the current time stands in for it
        dispatchAction(uuid, action, parameter, "" + System.currentTimeMillis())
    }

    @JavascriptInterface
    fun _app_ready_call(webViewAlias: String?) {
        MyLogger.logError("_app_ready_call:$webViewAlias")
    }

    @JavascriptInterface
    fun _app_log(objects: Any?) {
        MyLogger.logError("_app_log:$objects")
    }

    @JavascriptInterface
    fun trigger(event_tag_key: String?) {
        MyLogger.logError("trigger:$event_tag_key")
    }

    @Throws(UnsupportedEncodingException::class)
    private fun dispatchAction(uuid: String, action: String, args: String?, callback_id: String?) {
        this.bridge?.handleAction(uuid, action, args, callback_id)
    }

    fun pauseBridge() {
        this.bridge?.pause()
    }

    fun destroyBridge() {
        this.bridge?.release()
    }

    /**
     * Resuming calls goChatPage on the bridge, not a resume method.
     */
    fun resumeBridge() {
        this.bridge?.goChatPage()
    }
}
