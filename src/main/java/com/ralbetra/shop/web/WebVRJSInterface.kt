/*
 * Wraps a RongVrBridge created from the WebView and activity, and most methods forward to a bridge
 * call through a null check. Only getLog carries @JavascriptInterface, so it is the only method
 * page script can call, and the rest serve native callers. Check the method bodies for what each
 * one does: for example, release calls startTakeLook, toggleMic calls connectIm, and pauseVideo
 * calls release. finishWebPage skips the bridge and asks the stored activity to end the take-look.
 */
package com.ralbetra.shop.web

import android.app.Activity
import android.view.SurfaceView
import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.ralbetra.park.foundation.util.MyLogger

class WebVRJSInterface(context: Activity, mWebView: WebView) {
    private var activity: Activity? = context
    private var vrBridge: RongVrBridge? = RongVrBridge(mWebView, context)

    fun setUserId(userId: String) {
    }

    /**
     * Sets isActive on the bridge and does nothing if the bridge is null.
     */
    fun startSession() {
        val vrBridge = this.vrBridge
        vrBridge?.isActive = true
    }

    /**
     * enterHome runs first and then the timeout timer starts, each guarded separately against a
     * null bridge.
     */
    fun enterRoom() {
        MyLogger.logErrorWithTag(TAG, "enterRoom")
        val vrBridge = this.vrBridge
        vrBridge?.enterHome()
        val vrBridge2 = this.vrBridge
        vrBridge2?.startTimeoutTimer()
    }

    /**
     * Restarts only the timeout timer, without calling enterHome.
     */
    fun resetVideo() {
        val vrBridge = this.vrBridge
        vrBridge?.startTimeoutTimer()
    }

    fun exitRoom() {
        MyLogger.logErrorWithTag(TAG, "exitRoom")
        val vrBridge = this.vrBridge
        vrBridge?.exitTakeLook()
    }

    fun exitIM() {
        MyLogger.logErrorWithTag(TAG, "exitIM")
        val vrBridge = this.vrBridge
        vrBridge?.removeImListener()
    }

    /**
     * Casts the activity to WebActivity, so it throws ClassCastException if any other Activity was
     * passed in.
     */
    fun finishWebPage() {
        (this.activity as WebActivity).requestEndTakeLook(false)
    }

    fun disableCamera() {
        val vrBridge = this.vrBridge
        vrBridge?.sendVideoQuestion()
    }

    /**
     * Passes isShow unchanged to sendVideoAnswer.
     */
    fun setSpeakerEnabled(isShow: Boolean) {
        val vrBridge = this.vrBridge
        vrBridge?.sendVideoAnswer(isShow)
    }

    fun toggleMic() {
        val vrBridge = this.vrBridge
        vrBridge?.connectIm()
    }

    @JavascriptInterface
    fun getLog(data: String) {
        MyLogger.logErrorWithTag(TAG, "getLog：$data")
    }

    fun pauseVideo() {
        val vrBridge = this.vrBridge
        vrBridge?.release()
    }

    fun leaveRoom() {
        val vrBridge = this.vrBridge
        vrBridge?.sendCloseCamera()
    }

    /**
     * Returns null when the bridge is null.
     */
    fun getLocalSurface(): SurfaceView? {
        val vrBridge = this.vrBridge
        return vrBridge?.localVideoView
    }

    fun getRemoteSurface(): SurfaceView? {
        val vrBridge = this.vrBridge
        return vrBridge?.remoteVideoView
    }

    fun release() {
        val vrBridge = this.vrBridge
        vrBridge?.startTakeLook()
    }

    /**
     * The Elvis default makes a missing bridge count as not in a call.
     */
    fun isRoomOpen(): Boolean {
        val vrBridge = this.vrBridge
        return vrBridge?.isInCall ?: false
    }

    companion object {
        /**
         * Tag passed to every logErrorWithTag call in this class.
         */
        private const val TAG = "VrBridge"
    }
}
