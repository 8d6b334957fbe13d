/*
 * Connects this screen to a Rong IM session, exchanges typed TakeLookMessage private messages with
 * one peer, and drives a one-to-one Rong video call on behalf of a WebActivity host. Construction
 * calls connectIm, whose success path onImConnected sets loggedIn, registers the IM listener and,
 * when the host reports an active take-look, calls enterHome to request permissions, install call
 * listeners and start the call. Incoming messages are dispatched by msgType in
 * handleIncomingMessage, which may start a permission request, a timeout countdown, a dialog or
 * the end of the session on the host. loggedIn gates every send, remoteUserId picks the peer when
 * the take-look is not active, and release drops the activity, after which the handlers ignore
 * events. Call listeners are removed by exitTakeLook and release, but the IM listener is removed
 * only by removeImListener.
 */
package com.ralbetra.shop.web

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.os.CountDownTimer
import android.text.TextUtils
import android.view.SurfaceView
import android.view.WindowManager
import android.webkit.WebView
import cn.rongcloud.rtc.RongRTCConfig
import com.ralbetra.park.business.data.bean.TakeLookInfoBussiness
import com.ralbetra.park.business.data.bean.rongim.TakeLookMessage
import com.ralbetra.park.business.manager.IMListener
import com.ralbetra.park.business.manager.IMManager
import com.ralbetra.park.foundation.util.BaseManager
import com.ralbetra.park.foundation.util.MyLogger
import com.ralbetra.park.foundation.util.ToastUtil
import com.ralbetra.park.publicview.utils.GsonUtils
import com.ralbetra.shop.data.bean.TakeLookVideoMsg
import com.google.gson.Gson
import com.tbruyelle.rxpermissions2.RxPermissions
import io.rong.callkit.RongCallModule
import io.rong.callkit.RongCallProxy
import io.rong.calllib.IRongCallListener
import io.rong.calllib.IRongReceivedCallListener
import io.rong.calllib.RongCallClient
import io.rong.calllib.RongCallCommon
import io.rong.calllib.RongCallSession
import io.rong.imlib.IRongCallback
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message

/**
 * Nearly every method casts activity to WebActivity without checking, so the host must be a
 * WebActivity; connectIm's guard is the only place a different host is turned away, leaving
 * loggedIn false.
 */
class RongVrBridge(private var webView: WebView?, private var activity: Activity?) {

    /**
     * Peer used by every send method when the host's take-look is not active; onReceivedCall
     * overwrites it with the caller's id so later replies go back to whoever called.
     */
    var remoteUserId: String? = null

    /**
     * Set true only in onImConnected and false on a connect error; each send method checks it and
     * only logs when it is false.
     */
    private var loggedIn = false;

    /**
     * Kept so removeImListener can unregister the same instance that addImListener registered.
     */
    private var imListener: IMListener.OnMyIMReceiveMessageListener? = null
    /**
     * Both call listeners are rebuilt on every setupCallListeners call and kept so exitTakeLook
     * and release can unregister them.
     */
    private var receivedCallListener: IRongReceivedCallListener? = null
    private var callListener: IRongCallListener? = null

    private var localVideo: SurfaceView? = null
    private var remoteVideo: SurfaceView? = null

    /**
     * Read only by onRemoteCameraDisabled, so that toast appears only while this is true;
     * exitTakeLook clears it on the non-active side.
     */
    var isActive = false
    /**
     * At most one countdown exists, because startTimeoutTimer cancels the previous one before
     * replacing it.
     */
    private var timeoutTimer: CountDownTimer? = null

    init {
        // Connecting at construction means the IM listener is in place before the host can expect
        // any take-look message.
        connectIm()
    }

    /**
     * 连接融云IM，已连接时直接进入连接成功流程
     */
    fun connectIm() {

        if (activity !is WebActivity) {
            return
        }
        // Without a shop id no connection is made, so loggedIn stays false and sends are only
        // logged.
        if (TextUtils.isEmpty((activity as WebActivity).shopUniqueId)) {
            return
        }

        // An existing connection is reused, but onImConnected still runs so this bridge registers
        // its own listener and may start the call.
        if (RongIMClient.getInstance().currentConnectionStatus == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED){
            onImConnected()
        }else{
            // Connects with the stored user token; the callbacks arrive later, so loggedIn is
            // false until onSuccess runs.
            RongIMClient.connect(
                    BaseManager.userRongYunToken,
                    object : RongIMClient.ConnectCallback() {
                override fun onSuccess(userId: String?) {
                    MyLogger.logErrorWithTag(TAG, "登录成功：$userId")
                    onImConnected()
                }

                override fun onError(errorCode: RongIMClient.ErrorCode?) {
                    MyLogger.logErrorWithTag(TAG, "登录失败：$errorCode")
                    loggedIn = false
                }

                // An incorrect token leaves loggedIn at its current value and does not retry.
                override fun onTokenIncorrect() {
                    MyLogger.logErrorWithTag(TAG, "onTokenIncorrect")
                }
            })
        }
    }

    fun onImConnected() {
        MyLogger.logErrorWithTag(TAG, "当前UserId:${RongIMClient.getInstance().currentUserId}")
        loggedIn = true
        addImListener()
        // When the host already has an active take-look, the call is started as soon as IM is
        // ready, without further input.
        if ((activity as WebActivity).isTakeLookActive()) {
            enterHome()
        }

    }

    /**
     * 发送融云IM消息
     */
    fun sendData(data: String?) {
        // Message type 101 carries the caller's string unchanged; the handler shown here has no
        // branch for 101.
        if (loggedIn) {
            val message = TakeLookMessage()
            message.msgType = 101
            message.data = data
            var whereId: String? = ""
            // Target choice shared by all send methods: active take-look sends to the customer
            // nickname, otherwise to remoteUserId, e.g. after an incoming call from "u1" messages
            // go to "u1".
            if ((activity as WebActivity).isTakeLookActive()) {
                whereId = (activity as WebActivity).getCustomerNickname()
            } else {
                whereId = remoteUserId
            }
            // A null target drops the message without any log.
            if (whereId != null) {
                // Sent as a PRIVATE conversation; the callbacks only log, so a failed send is
                // never retried or reported to the host.
                RongIMClient.getInstance().sendMessage(Conversation.ConversationType.PRIVATE,
                        whereId, message, null, null, object : IRongCallback.ISendMessageCallback {
                    override fun onAttached(message: Message?) {
                        MyLogger.logErrorWithTag(TAG, "消息存储成功：$message")
                    }

                    override fun onSuccess(message: Message?) {
                        MyLogger.logErrorWithTag(TAG, "消息发送成功：$message")
                    }

                    override fun onError(message: Message?, errorCode: RongIMClient.ErrorCode?) {
                        MyLogger.logErrorWithTag(TAG, "消息发送失败：$errorCode")
                    }
                })
            }

        } else {
            MyLogger.logErrorWithTag(TAG, "IM登录失败，不能发送消息")
        }
    }

    /**
     * 用户信息
     */
    fun sendVrInfo() {
        if (loggedIn) {
            val message = TakeLookMessage()
            message.msgType = 102
            // Type 102 carries the host's business info as JSON; enterHome sends it right before
            // startCall, whose call extra uses the same JSON.
            message.data = GsonUtils.toJson((activity as WebActivity).getBussinessInfo())
            var whereId: String? = null
            if ((activity as WebActivity).isTakeLookActive()) {
                whereId = (activity as WebActivity).getCustomerNickname()
            } else {
                whereId = remoteUserId
            }
            if (whereId != null) {
                RongIMClient.getInstance().sendMessage(Conversation.ConversationType.PRIVATE,
                        whereId, message, null, null, object : IRongCallback.ISendMessageCallback {
                    override fun onAttached(message: Message?) {
                        MyLogger.logErrorWithTag(TAG, "消息存储成功：$message")
                    }

                    override fun onSuccess(message: Message?) {
                        MyLogger.logErrorWithTag(TAG, "消息发送成功：$message")
                    }

                    override fun onError(message: Message?, errorCode: RongIMClient.ErrorCode?) {
                        MyLogger.logErrorWithTag(TAG, "消息发送失败：$errorCode")
                    }
                })
            }

        } else {
            MyLogger.logErrorWithTag(TAG, "IM登录失败，不能发送消息")
        }
    }

    /**
     * 视频带逛请求
     */
    fun sendVideoQuestion() {
        if (loggedIn) {
            val message = TakeLookMessage()
            // Type 103 has no payload; on the receiving side the 103 branch opens the video dialog
            // only when that side's take-look is not active.
            message.msgType = 103
            var whereId: String? = null
            if ((activity as WebActivity).isTakeLookActive()) {
                whereId = (activity as WebActivity).getCustomerNickname()
            } else {
                whereId = remoteUserId
            }
            if (whereId != null) {
                RongIMClient.getInstance().sendMessage(Conversation.ConversationType.PRIVATE,
                        whereId, message, null, null, object : IRongCallback.ISendMessageCallback {
                    override fun onAttached(message: Message?) {
                        MyLogger.logErrorWithTag(TAG, "消息存储成功：$message")
                    }

                    override fun onSuccess(message: Message?) {
                        MyLogger.logErrorWithTag(TAG, "消息发送成功：$message")
                    }

                    override fun onError(message: Message?, errorCode: RongIMClient.ErrorCode?) {
                        MyLogger.logErrorWithTag(TAG, "消息发送失败：$errorCode")
                    }
                })
            }

        } else {
            MyLogger.logErrorWithTag(TAG, "IM登录失败，不能发送消息")
        }
    }

    /**
     * 回复视频请求（是否同意）
     */
    fun sendVideoAnswer(agree: Boolean) {
        if (loggedIn) {
            val message = TakeLookMessage()
            message.msgType = 104
            var whereId: String? = null
            if ((activity as WebActivity).isTakeLookActive()) {
                whereId = (activity as WebActivity).getCustomerNickname()
            } else {
                whereId = remoteUserId
            }
            // The answer travels as JSON of TakeLookVideoMsg; the receiver's 104 branch reads
            // agree from it, e.g. sendVideoAnswer(false) makes the other side call resetVrVideo
            // and show the refusal toast.
            val takeLookVideoMsg = TakeLookVideoMsg(agree);
            message.data = GsonUtils.toJson(takeLookVideoMsg)
            if (whereId != null) {
                RongIMClient.getInstance().sendMessage(Conversation.ConversationType.PRIVATE,
                        whereId, message, null, null, object : IRongCallback.ISendMessageCallback {
                    override fun onAttached(message: Message?) {
                        MyLogger.logErrorWithTag(TAG, "消息存储成功：$message")
                    }

                    override fun onSuccess(message: Message?) {
                        MyLogger.logErrorWithTag(TAG, "消息发送成功：$message")
                    }

                    override fun onError(message: Message?, errorCode: RongIMClient.ErrorCode?) {
                        MyLogger.logErrorWithTag(TAG, "消息发送失败：$errorCode")
                    }
                })
            }

        } else {
            MyLogger.logErrorWithTag(TAG, "IM登录失败，不能发送消息")
        }
    }

    /**
     * 关闭视频
     */
    fun sendCloseCamera() {
        if (loggedIn) {
            val message = TakeLookMessage()
            // Type 107 has no payload; the receiver's 107 branch shows a toast and clears its
            // video views when not active.
            message.msgType = 107
            var whereId: String? = null
            if ((activity as WebActivity).isTakeLookActive()) {
                whereId = (activity as WebActivity).getCustomerNickname()
            } else {
                whereId = remoteUserId
            }
            if (whereId != null) {
                RongIMClient.getInstance().sendMessage(Conversation.ConversationType.PRIVATE,
                        whereId, message, null, null, object : IRongCallback.ISendMessageCallback {
                    override fun onAttached(message: Message?) {
                        MyLogger.logErrorWithTag(TAG, "消息存储成功：$message")
                    }

                    override fun onSuccess(message: Message?) {
                        MyLogger.logErrorWithTag(TAG, "消息发送成功：$message")
                    }

                    override fun onError(message: Message?, errorCode: RongIMClient.ErrorCode?) {
                        MyLogger.logErrorWithTag(TAG, "消息发送失败：$errorCode")
                    }
                })
            }

        } else {
            MyLogger.logErrorWithTag(TAG, "IM登录失败，不能发送消息")
        }
    }

    /**
     * 注册IM消息监听
     */
    private fun addImListener() {
        // Wraps handleIncomingMessage so the shared IMListener singleton can deliver every
        // received message to this bridge.
        imListener = object : IMListener.OnMyIMReceiveMessageListener {
            override fun onHandleMsg(message: Message?) {
                handleIncomingMessage(message)
            }
        }
        // Stays registered in the singleton until removeImListener; release and exitTakeLook do
        // not remove it.
        IMListener.getInstance().addIMListener(imListener!!)
    }

    private fun handleIncomingMessage(message: Message?) {
        // After release the activity is null, so every later message is ignored.
        if (activity == null) {
            return
        }
        // Only messages whose objectName is "IM:TakeLookMsg" are handled; the safe cast below
        // gives a null msgType for any other content, which matches no branch.
        if (message != null && "IM:TakeLookMsg" == message.objectName) {
            val takeLookMessage = message.content as? TakeLookMessage
            val msgType = takeLookMessage?.msgType
            // The type branches are separate ifs on one value, so at most one of them runs per
            // message.
            if (msgType == 106) {
                MyLogger.logErrorWithTag(TAG, "收到发起带看消息106")
                // The branch shows toasts and asks for permissions, so it is posted to the UI
                // thread.
                activity?.runOnUiThread {
                    if ((activity as WebActivity).isTakeLookActive()) {
                        //发起带看不处理
                    } else {
                        //状态空闲收到消息才处理
                        if (!IMManager.noHaveCallVideo()) {
                            // When IMManager reports a call already in progress, the request is
                            // refused with a toast and nothing else happens.
                            ToastUtil.showSuccessToast("通话中，不能发起带看", activity!!)
                            return@runOnUiThread
                        }
                        // RxPermissions emits one combined result, true only when every listed
                        // permission is granted.
                        RxPermissions(activity!!).request(Manifest.permission.RECORD_AUDIO,
                                Manifest.permission.MODIFY_AUDIO_SETTINGS,
                                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE)
                                .subscribe { granted ->
                                    if (granted) {
                                        //开启超时定时器
                                        startTimeoutTimer()
                                        (activity as WebActivity).playMusic()
                                        (activity as WebActivity).requestTakeLook()
                                    } else {
                                        MyLogger.logErrorWithTag(TAG, "权限被禁止无法进行通话")
                                        ToastUtil.showSuccessToast("您没有授权相关权限，请在设置中打开授权", activity!!)
                                    }
                                }
                    }
                }
            }
            // Handled in either role and called on the listener's thread, not posted to the UI
            // thread.
            if (msgType == 105) {
                //挂断， 无论主动带看还是被动带看，直接回调挂断
                MyLogger.logErrorWithTag(TAG, "收到挂断消息105")
                (activity as WebActivity).requestEndTakeLook(false)
            }

            if (msgType == 103) {
                //收到视频请求，弹出弹框
                if (!(activity as WebActivity).isTakeLookActive()) {
                    // The dialog is posted to the UI thread; an active take-look ignores 103.
                    activity?.runOnUiThread { (activity as WebActivity).showVideoLiveDialog() }
                }
            }

            if (msgType == 104) {
                //对方回复视频请求
                if ((activity as WebActivity).isTakeLookActive()) {
                    // A message that is not a TakeLookMessage, or that has an empty data string,
                    // is skipped without changing the loading state.
                    val data = if (message.content is TakeLookMessage) (message.content as TakeLookMessage).data else null
                    if (!TextUtils.isEmpty(data)) {
                        try {
                            // Malformed JSON is caught below and only logged, so the loading
                            // indicator stays on.
                            val takeLookVideoMsg = Gson().fromJson(data, TakeLookVideoMsg::class.java)
                            activity?.runOnUiThread {
                                (activity as WebActivity).setVideoLoading(false)
                                // agree is compared with true, so a missing or null value counts
                                // as a refusal.
                                if (takeLookVideoMsg.agree == true) {
                                    (activity as WebActivity).startVrVideo()
                                } else {
                                    (activity as WebActivity).resetVrVideo()
                                    ToastUtil.showSuccessToast("对方已拒绝", activity!!)
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            MyLogger.logErrorWithTag(TAG, "JSON对象转换失败")
                        }

                    }
                }
            }

            if (msgType == 107) {
                //对方关闭摄像头
                if (!(activity as WebActivity).isTakeLookActive()) {
                    activity?.runOnUiThread {
                        ToastUtil.showSuccessToast("导购已关闭视频带逛", activity!!)
                        (activity as WebActivity).clearVideoViewsAndHide()
                    }
                }
            }
        }
    }

    /**
     * Does nothing if IM never connected, because the listener is created only in onImConnected.
     */
    fun removeImListener() {
        if (imListener != null) {
            IMListener.getInstance().removeIMListener(imListener!!)
        }
    }


    /**
     * Plain accessors over the private fields; the call callbacks set them, the active side
     * storing the local view and the other side the remote view.
     */
    var localVideoView: SurfaceView?
        get() = localVideo
        set(value) {
            localVideo = value
        }
    var remoteVideoView: SurfaceView?
        get() = remoteVideo
        set(value) {
            remoteVideo = value
        }

//---------------------------------------------------------音视频------------------------------------------------------------------------

    /**
     * 发起视频请求
     */
    @SuppressLint("CheckResult")
    fun enterHome() {
        MyLogger.logErrorWithTag(TAG, "enter home")
        // Posted to the UI thread because RxPermissions needs the activity on that thread.
        activity?.runOnUiThread {
            RxPermissions(activity!!).request(Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.MODIFY_AUDIO_SETTINGS,
                    Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE)
                    .subscribe { granted ->
                        if (granted) {
                            // Listeners are installed before startCall so the outgoing call's
                            // callbacks are observed; the side that is not active installs them
                            // only to receive the incoming call.
                            setupCallListeners()
                            (activity as WebActivity).setVideoVisible(true)
                            // Only the active side sends type 102 and places the call; both sides
                            // show the video area.
                            if ((activity as WebActivity).isTakeLookActive()) {
                                //发起聊天的时候自动发起带看消息
                                sendVrInfo()
                                startCall()
                            }
                        } else {
                            // Denial is only logged; the video area stays hidden and no call is
                            // placed.
                            MyLogger.logErrorWithTag(TAG, "权限被禁止无法进行通话")
                        }
                    }
        }
    }

    /**
     * 发起视频通话
     */
    private fun startCall() {
        MyLogger.logErrorWithTag(TAG, "startCall 音频是否开启：" + RongCallClient.getInstance().isLocalAudioEnabled +
                ",视频是否开启：" + RongCallClient.getInstance().isLocalVideoEnabled)
        // The one callee is the customer nickname, which is also the call's target id.
        val userIds = ArrayList<String?>()
        //被叫用户id
        userIds.add((activity as WebActivity).getCustomerNickname())
        // The call extra is the business info JSON; the receiving side's onReceivedCall parses it
        // as TakeLookInfoBussiness and compares realTimeId to decide whether to answer.
        RongCallClient.getInstance().startCall(Conversation.ConversationType.PRIVATE,
                (activity as WebActivity).getCustomerNickname(), userIds, null, RongCallCommon.CallMediaType.VIDEO,
                GsonUtils.toJson((activity as WebActivity).getBussinessInfo()))
    }

    /**
     * 监听callsession
     */
    private fun setupCallListeners() {
        // Video profile 720p at 30 fps, with the rate bounded between 1000 and 4000 in the
        // library's units, applied before any listener is added.
        val builder = RongRTCConfig.Builder()
                .setVideoProfile(RongRTCConfig.RongRTCVideoProfile.RONGRTC_VIDEO_PROFILE_720P_30f).setMinRate(1000).setMaxRate(4000)
        RongCallClient.getInstance().setRTCConfig(builder)
        //注册用户接听来自远端用户的通话请求的 Listener。
        receivedCallListener = object : IRongReceivedCallListener {
            override fun onReceivedCall(p0: RongCallSession?) {
                MyLogger.logDebugWithTag(TAG, "onReceivedCall")
                if (activity == null) {
                    return
                }
                if (activity !is WebActivity) {
                    return
                }
                // Only the side without an active take-look answers incoming calls.
                if ((activity as WebActivity).isTakeLookActive()) {
                    return
                }
                if (p0?.callerUserId != remoteUserId) {
                    remoteUserId = p0?.callerUserId
                }
                // An empty extra leaves the call unanswered and reports nothing to the web side.
                val data = if (p0 != null) p0!!.extra else null
                if (!TextUtils.isEmpty(data)) {
                    try {
                        //当前角色为被叫方，走这里
                        val takeLookInfoBussiness = Gson().fromJson<TakeLookInfoBussiness>(data, TakeLookInfoBussiness::class.java)
                        // Reports the calling status first, then the opened status with the
                        // caller's business info, or an empty string when parsing gave null.
                        sendToWeb(codeCalling, "")
                        if (takeLookInfoBussiness != null) {
                            //被叫信息
                            sendToWeb(codeTakeLookOpened,
                                    (activity as WebActivity).buildBussinessInfoJson(takeLookInfoBussiness))
                        } else {
                            sendToWeb(codeTakeLookOpened, "")
                        }
                        // Auto-answer happens only for a matching realTimeId, e.g. extra
                        // realTimeId "A" with host "A" accepts and stops the countdown; "B" leaves
                        // the call ringing until the timer ends the take-look.
                        if (takeLookInfoBussiness.realTimeId == (activity as WebActivity).getRealTimeId()) {
                            //被叫自动接听
                            acceptCall()
                            cancelTimeoutTimer()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        MyLogger.logErrorWithTag(TAG, "JSON对象转换失败")
                    }

                }
            }

            override fun onCheckPermission(p0: RongCallSession?) {
            }
        }

        callListener = object : IRongCallListener {
            override fun onCallConnected(p0: RongCallSession?, localVideo: SurfaceView?) {
                MyLogger.logDebugWithTag(TAG, "onCallConnected")
                if (activity == null) {
                    return
                }
                if (activity !is WebActivity) {
                    return
                }
                // Keeps the screen on for the call; onCallDisconnected clears the same flag.
                activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                // Both roles are switched to the speakerphone once the call connects.
                RongCallClient.getInstance().setEnableSpeakerphone(true)
                if ((activity as WebActivity).isTakeLookActive()) {
                    //只需要展示自己画面
                    this@RongVrBridge.localVideoView = localVideo
                }
                // Turns local video off once connected, in either role.
                RongCallClient.getInstance().setEnableLocalVideo(false)
            }

            override fun onCallDisconnected(p0: RongCallSession?, p1: RongCallCommon.CallDisconnectedReason?) {
                MyLogger.logDebugWithTag(TAG, "onCallDisconnected")
                if (activity == null) {
                    return
                }
                if (activity !is WebActivity) {
                    return
                }
                (activity as WebActivity).showToastView("对方已挂断")

                activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

                (activity as WebActivity).requestEndTakeLook(false)
            }

            // The remaining empty overrides exist only because IRongCallListener declares them.
            override fun onRemoteUserRinging(s: String?) {

            }

            override fun onRemoteUserInvited(s: String?, mediaType: RongCallCommon.CallMediaType?) {

            }

            override fun onRemoteUserJoined(userId: String?, mediaType: RongCallCommon.CallMediaType?, i: Int, remoteVideo: SurfaceView?) {
                MyLogger.logDebugWithTag(TAG, "onRemoteUserJoined")
                if (activity == null) {
                    return
                }
                if (activity !is WebActivity) {
                    return
                }
                // Only the side without an active take-look keeps the remote surface, and only
                // when one is supplied.
                if (!(activity as WebActivity).isTakeLookActive() && remoteVideo != null) {
                    this@RongVrBridge.remoteVideoView = remoteVideo
                }
            }

            override fun onRemoteUserLeft(userId: String?, reason: RongCallCommon.CallDisconnectedReason?) {

            }

            override fun onRemoteUserPublishVideoStream(s: String?, s1: String?, s2: String?, surfaceView: SurfaceView?) {

            }

            override fun onRemoteUserUnpublishVideoStream(s: String?, s1: String?, s2: String?) {

            }

            override fun onMediaTypeChanged(s: String?, mediaType: RongCallCommon.CallMediaType?, surfaceView: SurfaceView?) {

            }

            override fun onError(errorCode: RongCallCommon.CallErrorCode?) {
                MyLogger.logDebugWithTag(TAG, "onError")
                if (activity == null) {
                    return
                }
                if (activity !is WebActivity) {
                    return
                }
                // Errors are reported to the web side only; the call is not hung up here.
                sendToWeb(codeCallEnded, "")
            }

            override fun onRemoteCameraDisabled(userId: String?, disabled: Boolean) {
                MyLogger.logErrorWithTag(TAG, "onRemoteCameraDisabled p0:" + userId + ",p1:" + disabled)
                if (activity == null) {
                    return
                }
                if (activity !is WebActivity) {
                    return
                }
                // Both conditions must hold; the active side returns without reacting.
                if (disabled && isActive) {
                    //提示视频已关闭
                    if ((activity as WebActivity).isTakeLookActive()) {
                        return
                    } else {
                        activity?.runOnUiThread {
                            ToastUtil.showSuccessToast("导购已关闭视频带逛", activity!!)
                            (activity as WebActivity).clearVideoViewsAndHide()
                        }
                    }
                }
            }

            override fun onRemoteMicrophoneDisabled(s: String?, b: Boolean) {

            }

            override fun onNetworkSendLost(i: Int, i1: Int) {

            }

            override fun onNetworkReceiveLost(s: String?, i: Int) {

            }

            override fun onAudioLevelSend(s: String?) {

            }

            override fun onAudioLevelReceive(stringStringHashMap: HashMap<String, String>?) {

            }

            override fun onFirstRemoteVideoFrame(s: String?, i: Int, i1: Int) {

            }

            override fun onCallOutgoing(callSession: RongCallSession?, localVideo: SurfaceView?) {

            }
        }
        // Registered in two places; exitTakeLook and release remove them from the same two places.
        RongCallModule.addReceivedCallListener(receivedCallListener!!)
        RongCallProxy.getInstance().addRongCallListener(callListener!!)
    }

    /**
     * 被叫接听电话
     */
    private fun acceptCall() {
        MyLogger.logErrorWithTag(TAG, "acceptCall 音频是否开启：" + RongCallClient.getInstance().isLocalAudioEnabled +
                ",视频是否开启：" + RongCallClient.getInstance().isLocalVideoEnabled)
        // Accepts whatever session the client currently holds, using its call id.
        val callSession = RongCallClient.getInstance().callSession
        RongCallClient.getInstance().acceptCall(callSession?.callId)
    }

    fun exitTakeLook() {
        // Host UI updates happen only for a WebActivity and run on the UI thread; the hang-up and
        // cleanup below always run.
        if (activity is WebActivity) {
            activity?.runOnUiThread {
                (activity as WebActivity).setVideoVisible(false)

                (activity as WebActivity).releaseMusic()
                (activity as WebActivity).setTitleBarVisible(true)

                //发送挂断状态
                if ((activity as WebActivity).isTakeLookActive()) {
                    // The active side reports codeError and the other side reports
                    // codeRemoteClosed and clears isActive, so the web side can tell who ended the
                    // session.
                    sendToWeb(codeError, "")
                } else {
                    isActive = false
                    sendToWeb(codeRemoteClosed, "")
                }
                (activity as WebActivity).notifyAppHangUp()
                (activity as WebActivity).dismissDialogs()
            }
        }
        // Hangs up the current session by id whether or not the UI branch ran.
        RongCallClient.getInstance().hangUpCall(RongCallClient.getInstance().callSession?.callId)
        //取消定时器
        cancelTimeoutTimer()
        MyLogger.logErrorWithTag(TAG, "退出带看完毕")
        // Only the call listeners are removed; the IM listener stays, so a later 106 message can
        // still start a new take-look.
        if (receivedCallListener != null) {
            RongCallModule.removeReceivedCallListener(receivedCallListener!!)
        }
        if (callListener != null) {
            RongCallProxy.getInstance().removeRongCallListener(callListener!!)
        }
    }

    /**
     * True whenever the call client holds any session, ringing or connected.
     */
    val isInCall: Boolean
        get() = if (RongCallClient.getInstance().callSession == null) {
            false
        } else true

    /**
     * Reports the start code before enterHome begins the permission request.
     */
    fun startTakeLook() {
        sendToWeb(codeStart, "")
        enterHome()
    }

    fun notifyHangupStatus() {
        sendToWeb(codeRemoteClosed, "")
    }

    /**
     * Stops the countdown; cancelTimeoutTimer also releases the host's music.
     */
    fun cancelTakeLook() {
        sendToWeb(codeHangup, "")
        cancelTimeoutTimer()
    }

    val activityInfo: String
        get() {
            // Must not be read after release, because activity is then null and the cast fails.
            val data = (activity as WebActivity).buildTakeLookInfoJson()
            MyLogger.logErrorWithTag(TAG, data)
            return data
        }


    /**
     * Cleanup runs before the references are dropped, since cancelTimeoutTimer still reaches the
     * activity.
     */
    fun release() {
        if (receivedCallListener != null) {
            RongCallModule.removeReceivedCallListener(receivedCallListener!!)
        }
        if (callListener != null) {
            RongCallProxy.getInstance().removeRongCallListener(callListener!!)
        }
        cancelTimeoutTimer()
        webView = null
        activity = null
    }

    fun startTimeoutTimer() {
        //启动计时器
        MyLogger.logErrorWithTag(TAG, "超时时间" + (activity as WebActivity).getWaitTimeout())
        timeoutTimer?.cancel()
        // The host timeout is in seconds and is scaled to milliseconds, e.g. 30 gives a 30000 ms
        // countdown; ticks every second are ignored, so only onFinish matters.
        timeoutTimer = object : CountDownTimer((activity as WebActivity).getWaitTimeout() * 1000.toLong(), 1000) {
            override fun onTick(millisUntilFinished: Long) {}

            // On expiry the session is ended on the host and its music released, the same effect
            // as receiving type 105.
            override fun onFinish() {
                MyLogger.logErrorWithTag(TAG, "等待时间超时！")
                (activity as WebActivity).showToastView("暂无接通")
                //超时退出
                (activity as WebActivity).requestEndTakeLook(false)
                (activity as WebActivity).releaseMusic()
            }
        }
        timeoutTimer?.start()
    }

    fun cancelTimeoutTimer() {
        // Still logs and releases music when no timer was running.
        timeoutTimer?.cancel()
        timeoutTimer = null
        MyLogger.logErrorWithTag(TAG, "定时器已关闭")
        // Music release is posted to the UI thread and skipped once the activity is null.
        activity?.runOnUiThread { (activity as WebActivity).releaseMusic() }
    }

    /**
     * 向web端回调状态，当前为空实现
     */
    private fun sendToWeb(code: Int, data: String?) {
    }

    /**
     * 将js方法发送至web端执行
     * @param scriptString js脚本语句
     */
    private fun evaluateJs(scriptString: String) {
        // The null checks only log; the safe calls below then skip the script silently.
        if (activity == null) {
            MyLogger.logErrorWithTag(TAG, "Activity为空")
        }
        if (webView == null) {
            MyLogger.logErrorWithTag(TAG, "WebView为空")
        }
        activity?.runOnUiThread {
            try {
                MyLogger.logErrorWithTag(TAG, "调用JS：" + scriptString)
                // The script is passed to loadUrl; any exception is logged and not rethrown.
                webView?.loadUrl(scriptString)
            } catch (e: Exception) {
                MyLogger.logException(e)
            }
        }
    }

    companion object {
        private val TAG = "RongVrBridge"

        /**
         * 传给sendToWeb的状态码
         */
        private val codeStart = 1
        private val codeCalling = 2
        private val codeHangup = 3
        private val codeRinging = 4
        private val codeIncoming = 5
        private val codeAccepted = 6
        private val codeError = 7
        private val codeRemoteClosed = 8
        private val codeCallEnded = 9
        private val codeReject = 10
        private val codeVideoReady = 101
        private val codeTakeLookOpened = 200
    }
}
