/*
 * Turns string actions coming from a web page into native screens, dialogs, shares, image saves
 * and chat launches for the hosting WebActivity. handleAction is the single entry point: it stores
 * the request uuid, dispatches on the action name (and for router_to_native_page on an "alias"
 * field), and each handler parses its JSON parameter with Gson's JsonParser. UI work is posted
 * with runOnUiThread, and button results go back to the page by loading a javascript: URL built by
 * callbackUrl. The bridge shares the activity and WebView references, which release clears, plus a
 * click timestamp used by both shareToWx and goChatPage.
 */
package com.ralbetra.shop.web

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.provider.MediaStore
import android.text.TextUtils
import android.view.View
import android.webkit.WebView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.ralbetra.park.business.manager.IMManager
import com.ralbetra.park.business.ui.chat.RongMessageActivity
import com.ralbetra.park.business.utils.BitmapUtils
import com.ralbetra.park.foundation.BaseApp
import com.ralbetra.park.foundation.util.BaseManager
import com.ralbetra.park.foundation.util.BuryPointUtils
import com.ralbetra.park.foundation.util.MyLogger
import com.ralbetra.park.foundation.util.ToastUtil
import com.ralbetra.park.foundation.wedget.LoadingDialog
import com.ralbetra.park.publicview.utils.VerifyUtils
import com.ralbetra.park.publicview.wedget.CommonDialog
import com.ralbetra.park.tools.WXUtils
import com.ralbetra.shop.ui.login.LoginActivity
import com.ralbetra.shop.ui.order.PayOrderActivity
import com.ralbetra.shop.util.SkipToVrWebUtil
import com.ralbetra.shop.view.PermissionDialog
import com.google.gson.JsonParser
import com.tbruyelle.rxpermissions2.RxPermissions
import io.rong.imkit.RongIM
import io.rong.imlib.model.Conversation
import java.io.File
import java.net.URLDecoder
import org.json.JSONObject

/**
 * Every handler reaches the host through the nullable activity field and most of them cast it to
 * WebActivity, so the constructor argument is expected to be a WebActivity for those actions.
 */
class JSActionBridge(activity: Activity, webView: WebView) {
    private var webView: WebView?
    private var activity: Activity?
    lateinit var uuid: String
    /**
     * Action names are matched exactly and case-sensitively in handleAction, so the page must send
     * them with this spelling, for example "openLoading" but "open_toast".
     */
    private val routeToNative = "router_to_native"
    private val openToast = "open_toast"
    private val openLoading = "openLoading"
    private val closeLoading = "closeLoading"
    private val routeToNativePage = "router_to_native_page"
    private val openDialog = "open_dialog"
    private val closeDialog = "close_dialog"
    private val shareTo = "share_to"
    private val shareToWx = "share_to_wx"
    private val getCurrentView = "getCurrentView"
    private val consolePopup = "console_popup"
    private val goodsPopup = "goods_popup"
    private val vrLoadFinish = "VRloadFinish"
    private val vrLoadError = "VRloadError"
    private val showMessage = "showMessage"
    private val takeLookCall = "takelook_call"
    private val takeLookHungUp = "takelook_hungup"
    private val takeLookInvite = "takelook_Invite"
    private val positionJump = "position_jump"
    /**
     * Kept between openLoading and closeLoading so the same dialog instance can be dismissed
     * later.
     */
    private var loadingDialog: LoadingDialog? = null
    /**
     * Holds the last dialog built by showDialog so that close_dialog can dismiss it; showDialog
     * replaces it on every call.
     */
    var dialog: Dialog? = null
    /**
     * Raw JSON saved by openChatPage and parsed again by goChatPage, so goChatPage has no data
     * until openChatPage has run at least once.
     */
    private var chatParams: String? = null
    /**
     * Minimum gap in milliseconds between accepted clicks; shareToWx and goChatPage compare
     * against the same lastClickTime, so an accepted call to either one blocks both for 1500 ms.
     */
    private var clickIntervalMs = 1500L
    private var lastClickTime: Long = 0
    /**
     * An action name that matches no branch is ignored without error. Most handlers call
     * JsonParser().parse on the parameter and then read required keys with asString or asInt, so a
     * missing key fails with an exception inside this call.
     */
    fun handleAction(uuid: String, action: String, parameter: String?, extra: String?) {
        MyLogger.logErrorWithTag("showShotDialog", "inject:" + parameter + ",action:" + action)
        // callbackUrl reads this field when a dialog button is clicked, so a callback carries the
        // uuid of the most recent handleAction call, not necessarily that of the call which opened
        // the dialog.
        this.uuid = uuid
        when (action) {
            positionJump -> {
                openMap(activity, parameter)
            }
            // Closes the page by running the activity's normal back handling.
            routeToNative -> {
                (activity as WebActivity).onBackPressed()
            }
            openToast -> {
                showToast(activity, parameter)
            }
            openLoading -> {
                openLoading(activity, parameter)
            }
            closeLoading -> {
                closeLoading()
            }
            routeToNativePage -> {
                // The alias key is required; an alias with no matching branch does nothing.
                val jsonObject = JsonParser().parse(parameter).asJsonObject
                when (jsonObject.get("alias").asString) {
                    "orderPage" -> {
                        openOrderPage(parameter)
                    }
                    "chatView" -> {
                        openChatPage(parameter)
                    }
                    "new_webView" -> {
                        openNewWebView(parameter)
                    }
                    "go_vrsights" -> {
                        goVrSights(parameter)
                    }
                    "save_img" -> {
                        saveImage(parameter)
                    }
                    //token失效
                    "token_overdue" -> {
                        //清除用户信息
                        BaseManager.clearUserData()
                        // Request code 111 is the same one used by openOrderPage and openChatPage,
                        // so all of them return through the same activity result path.
                        val loginIntent = Intent(activity, LoginActivity::class.java)
                        (activity as WebActivity).startActivityForResult(loginIntent, 111)
                    }
                    "goIM" -> {
                        startGroupChat(parameter)
                    }
                }
            }
            openDialog -> {
                showDialog(activity, parameter)
            }
            closeDialog -> {
                dismissDialog()
            }
            shareTo -> {
                shareTo(parameter)
            }
            shareToWx -> {
                shareToWx(parameter)
            }
            getCurrentView -> {
                showInitialView(parameter)
            }
            consolePopup -> {
                openConsolePopup(parameter)
            }
            goodsPopup -> {
                showGoodsPopup(parameter)
            }
            vrLoadFinish -> {
                onVrLoadFinish(parameter)
            }
            vrLoadError -> {
                showLoadError(parameter)
            }
            showMessage -> {
                showMessage(parameter)
            }
            takeLookCall -> {
                startTakeLook(parameter)
            }
            takeLookHungUp -> {
                pauseTakeLook(parameter)
            }
            takeLookInvite -> {
                openShareDialog(parameter)
            }
        }
    }

    /**
     * Opens a RongIM group conversation; groupId is the conversation target and userName is used
     * as its title, and both keys must be present.
     */
    private fun startGroupChat(parameter: String?) {
        val jsonObject = JsonParser().parse(parameter).asJsonObject
        val groupId = jsonObject["groupId"].asString
        val title = jsonObject["userName"].asString
        RongIM.getInstance().startConversation(
            activity,
            Conversation.ConversationType.GROUP,
            groupId,
            title,
            Bundle()
        )
    }

    /**
     * The three keys are read before the UI post, so a missing key fails here and no dialog is
     * shown; the second argument to showShareDialog is always an empty string.
     */
    private fun openShareDialog(parameter: String?) {
        val jsonObject = JsonParser().parse(parameter).asJsonObject
        val shopUniqueId = jsonObject["shopUniqueId"].asString
        val shareTitle = jsonObject["shareTitle"].asString
        val shareImageUrl = jsonObject["shareImageUrl"].asString
        MyLogger.logDebugWithTag("newTakeBtn", "parameter:$parameter")
        activity?.runOnUiThread {
            if (activity is WebActivity) {
                (activity as WebActivity).showShareDialog(
                    shopUniqueId,
                    "",
                    shareImageUrl,
                    shareTitle
                )
            }
        }
    }

    /**
     * The parameter is not read; the call only runs when the activity is a WebActivity, otherwise
     * nothing happens.
     */
    private fun startTakeLook(parameter: String?) {
        activity?.runOnUiThread {
            if (activity is WebActivity) {
                (activity as WebActivity).startTakeLook()
            }
        }
    }

    private fun pauseTakeLook(parameter: String?) {
        activity?.runOnUiThread {
            if (activity is WebActivity) {
                (activity as WebActivity).pauseTakeLook()
            }
        }
    }

    /**
     * 保存图片到本地
     */
    private fun saveImage(parameter: String?) {
        // imgPath may be anything Glide can load, such as a URL or a file path, because it is
        // handed straight to load().
        val jsonObject = JsonParser().parse(parameter).asJsonObject
        val imgPath = jsonObject["imgPath"].asString
        if (activity != null) {
            // submit(400, 400) asks Glide for a bitmap sized for a 400 by 400 target; the result
            // arrives only through the listener below, and nothing happens when activity is
            // already null.
            Glide.with(activity as WebActivity)
                .asBitmap()
                .load(imgPath)
                .listener(object : RequestListener<Bitmap> {
                    //下载成功的回调
                    override fun onResourceReady(
                        bitmap: Bitmap?,
                        model: Any?,
                        target: Target<Bitmap>?,
                        dataSource: DataSource?,
                        isFirstResource: Boolean
                    ): Boolean {
                        (activity as WebActivity).runOnUiThread {
                            // Storage permission decides the path: if it is granted the bitmap is
                            // saved at once, otherwise an explanation dialog is shown first.
                            val rxPermissions = RxPermissions(activity as WebActivity)
                            if (!rxPermissions.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                val remindDialog = PermissionDialog(
                                    activity!!
                                )
                                remindDialog.setDialogTitle("“海狸逛逛”需要访问您的相册权限")
                                remindDialog.setDialogContent("海狸逛逛需要访问您的相册，以便帮您实现上传头像或保存图片等服务")
                                remindDialog.setRemindListener(object :
                                    PermissionDialog.OnRemindListener {
                                    // After the user agrees, the permission is requested, and once
                                    // granted it is requested a second time; only that second
                                    // result leads to the save or to the denial toast. A denial on
                                    // the first request ends silently.
                                    override fun onAgree() {
                                        val rxPermissions = RxPermissions(activity as WebActivity)
                                        rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                            .subscribe({ aBoolean ->
                                                if (aBoolean!!) {
                                                    val rxPermissions =
                                                        RxPermissions(activity as WebActivity)
                                                    rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                                        .subscribe({ aBoolean ->
                                                            if (aBoolean!!) {
                                                                // The write runs on a new thread, and the saved path
                                                                // is passed back as message what 0 with key "path"
                                                                // so that mHandler can register it with the gallery.
                                                                Thread(Runnable {
                                                                    val pathImage =
                                                                        BitmapUtils.saveImgToLocal(
                                                                            bitmap!!,
                                                                            "HaiLi_img_" + System.currentTimeMillis() + ".jpg"
                                                                        )
                                                                    val message = Message()
                                                                    message.what = 0
                                                                    val bundle = Bundle()
                                                                    bundle.putString("path", pathImage)
                                                                    message.data = bundle
                                                                    mHandler.sendMessage(message)
                                                                }).start() //开启子线程执行耗时操作，保存bitmap

                                                            } else { //权限没打开的情况
                                                                ToastUtil.showSuccessToast(
                                                                    "您没有授权相关权限，请在设置中打开授权", activity!!
                                                                )
                                                            }
                                                        })
                                                }
                                            })
                                    }

                                    // Declining the explanation dialog ends the save without any
                                    // message.
                                    override fun onNotAgree() {}
                                })
                                remindDialog.show()
                            } else {
                                // Permission is already granted here, so the same save and handler
                                // message run without any dialog.
                                Thread(Runnable {
                                    val pathImage =
                                        BitmapUtils.saveImgToLocal(
                                            bitmap!!,
                                            "HaiLi_img_" + System.currentTimeMillis() + ".jpg"
                                        )
                                    val message = Message()
                                    message.what = 0
                                    val bundle = Bundle()
                                    bundle.putString("path", pathImage)
                                    message.data = bundle
                                    mHandler.sendMessage(message)
                                }).start() //开启子线程执行耗时操作，保存bitmap
                            }
                        }
                        // Returning true tells Glide the listener has handled the bitmap, so the
                        // target passed to submit is not notified.
                        return true
                    }

                    override fun onLoadFailed(
                        e: GlideException?,
                        o: Any?,
                        target: Target<Bitmap>?,
                        isFirst: Boolean
                    ): Boolean {
                        if (activity != null) {
                            activity!!.let { a -> a.runOnUiThread { ToastUtil.showSuccessToast("图片保存失败！", a) } }
                        }
                        // Returning false lets Glide go on to notify the target of the failure
                        // after the toast is posted.
                        return false
                    }
                }).submit(400, 400)
        }
    }

    private fun showMessage(parameter: String?) {
        if (activity != null) {
            // The message key is required; the text is shown only when the activity is a
            // WebActivity.
            val jsonObject = JsonParser().parse(parameter).asJsonObject
            val message = jsonObject["message"].asString
            activity?.runOnUiThread {
                if (activity is WebActivity) {
                    (activity as WebActivity).showMessage(message ?: "")
                }
            }
        }
    }

    private fun showLoadError(parameter: String?) {
        activity?.runOnUiThread {
            if (activity is WebActivity) {
                (activity as WebActivity).showLoadError()
            }
        }
    }

    /**
     * 加载成功
     */
    private fun onVrLoadFinish(parameter: String?) {
        // The parameter is ignored; a finished VR load is answered only by calling showLoading3 on
        // the activity.
        activity?.runOnUiThread {
            if (activity is WebActivity) {
                (activity as WebActivity).showLoading3()
            }
        }
    }

    private fun showGoodsPopup(parameter: String?) {
        val jsonObject = JsonParser().parse(parameter).asJsonObject
        // tagId arrives as a string and is converted with toInt, so a value like "12" works while
        // "12a" throws NumberFormatException on the UI thread.
        val tagId = jsonObject["tagId"].asString
        activity?.runOnUiThread {
            (activity as WebActivity).showGoodsDetails(tagId.toInt(), false)
        }

    }

    private fun openConsolePopup(parameter: String?) {
        val jsonObject = JsonParser().parse(parameter).asJsonObject
        val openType = jsonObject["openType"].asString
        activity?.runOnUiThread {
            // openType "1" opens the shop sheet with an empty argument and false, "2" hides the
            // answer layout, "3" requests VR data; "4" and any other value do nothing.
            when (openType) {
                "1" -> {
                    (activity as WebActivity).openShopSheet("", false)
                }
                "2" -> {
                    (activity as WebActivity).hideAnswerLayout()
                }
                "3" -> {
                    (activity as WebActivity).requestVrData()
                }
                "4" -> {
                }
            }
        }

    }


    private fun showInitialView(parameter: String?) {
        val jsonObject = JsonParser().parse(parameter).asJsonObject
        // The initialView string is passed unchanged to showVrQrCode on the UI thread.
        val initialView = jsonObject["initialView"].asString
        MyLogger.logErrorWithTag("showShotDialog", "$initialView")
        activity?.runOnUiThread {
            (activity as WebActivity).showVrQrCode(initialView)
        }
    }

    private fun shareToWx(parameter: String?) {
        val currentTime = System.currentTimeMillis()
        // The timestamp is updated before parsing, so a second call within 1500 ms is dropped even
        // if the first one went on to share nothing.
        if (currentTime - lastClickTime < clickIntervalMs) {
            return
        }
        lastClickTime = currentTime
        val jsonObject = JsonParser().parse(parameter).asJsonObject
        var shopUniqueId = ""
        var labelId = ""
        var shopName = ""
        var goodsName = ""
        // Keys are read only when their name appears somewhere in the raw text, so absent keys
        // keep the empty default instead of throwing.
        if (parameter!!.contains("shopUniqueId")) {
            shopUniqueId = jsonObject["shopUniqueId"].asString
        }
        if (parameter.contains("labelId")) {
            labelId = jsonObject["labelId"].asString
        }
        if (parameter.contains("shopName")) {
            shopName = jsonObject["shopName"].asString
        }
        if (parameter.contains("goodsName")) {
            goodsName = jsonObject["goodsName"].asString
        }
        // Without a labelId the shop itself is shared, otherwise the goods
        if (!TextUtils.isEmpty(shopUniqueId) && TextUtils.isEmpty(labelId)) {
            activity?.runOnUiThread {
                BuryPointUtils.trackClick(
                    activity!!,
                    "分享页/导购分享",
                    "9144",
                    shopUniqueId,
                    "导购店铺分享",
                    "$shopName",
                    ""
                )
                (activity as WebActivity).showSharePoster(shopUniqueId, shopName)
            }
        }
        // Requires both ids; for example shopUniqueId "s1" and labelId "7" tracks labelId and
        // opens the goods poster for 7, while an empty shopUniqueId leaves both branches skipped.
        if (!TextUtils.isEmpty(shopUniqueId) && !TextUtils.isEmpty(labelId)) {
            activity?.runOnUiThread {
                BuryPointUtils.trackClick(
                    activity!!,
                    "分享页/导购分享",
                    "9144",
                    labelId,
                    "导购商品分享",
                    shopName + goodsName,
                    ""
                )
                (activity as WebActivity).showGoodsSharePoster(labelId.toInt())
            }
        }
    }

    /**
     * Runs on the UI thread; a released WebView is skipped and any exception from loadUrl is only
     * logged.
     */
    private fun loadUrl(url: String?) {
        activity?.runOnUiThread {
            try {
                if (webView != null) {
                    webView!!.loadUrl(url)
                }
            } catch (e: Exception) {
                MyLogger.logException(e)
            }
        }
    }

    /**
     * Both arguments are JSON-quoted strings, so the result reaches the page as text: uuid "a1"
     * with {"code":"ok"} gives javascript:_app_callback("a1","{\"code\":\"ok\"}"), and the page
     * has to parse the second argument itself.
     */
    private fun callbackUrl(result: JSONObject): String {
        return "javascript:_app_callback(" + JSONObject.quote(uuid) + "," + JSONObject.quote(result.toString()) + ")"
    }

    /**
     * Only the dialog last stored by showDialog is dismissed; without one the call does nothing.
     */
    private fun dismissDialog() {
        if (dialog != null) {
            dialog!!.dismiss()
        }
    }

    /**
     * Created with the no-argument Handler constructor, it is bound to the looper of the thread
     * that builds the bridge, and it receives the save results posted by the worker threads in
     * saveImage.
     */
    private val mHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            if (msg != null && msg.what == 0) {
                // An empty or missing path means nothing is inserted and no toast is shown.
                val pathImage = msg.data.getString("path")
                if (!TextUtils.isEmpty(pathImage)) {
                    // The gallery title is the text after the last slash, so "/dir/img_5.jpg" is
                    // inserted as "img_5.jpg", and a media scan broadcast is sent for the same
                    // file.
                    MyLogger.logDebugWithTag("pathImage", "" + pathImage)
                    //把文件插入到系统图库
                    MediaStore.Images.Media.insertImage(
                        activity?.contentResolver, pathImage,
                        pathImage?.substring(
                            pathImage.lastIndexOf("/") + 1,
                            pathImage.length
                        ), null
                    )
                    //保存图片后发送广播通知更新数据库
                    activity?.sendBroadcast(
                        Intent(
                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                            Uri.fromFile(File(pathImage!!))
                        )
                    )
                    ToastUtil.showSuccessToast("图片保存成功！", activity!!)
                }
            }
        }
    }

    /**
     * After this, the handlers that use activity?. or check webView do nothing, so the owner calls
     * it when the page goes away.
     */
    fun release() {
        webView = null
        activity = null
    }

    /**
     * Copies the constructor arguments into the nullable fields that release later clears.
     */
    init {
        this.activity = activity
        this.webView = webView
    }

    /**
     * A null parameter shares nothing; otherwise image_url, summary, title, url and path are all
     * required.
     */
    private fun shareTo(parameter: String?) {
        if (parameter != null) {
            val parseData = JsonParser().parse(parameter).asJsonObject
            val imgUrl = parseData["image_url"].asString
            val content = parseData["summary"].asString
            val title = parseData["title"].asString
            val url = parseData["url"].asString
            val shareType = parseData["path"].asString
            // A userUId of -1 adds nothing; otherwise for example url "page?a=1" with userUId 42
            // becomes "page?a=1&sid=42".
            val id = if (BaseManager.userUId == -1) {
                ""
            } else {
                "&sid=" + BaseManager.userUId
            }
            // image_url is URL-decoded as UTF-8 before use, and the path field is passed as the
            // share type.
            WXUtils(activity!!).shareWebpageToSession(
                activity!!,
                url + id,
                title,
                content,
                URLDecoder.decode(imgUrl, "utf-8"),
                shareType
            )
        }
    }

    /**
     * Without a token the raw parameter is stored in hostTag and loginAction is set to 12 before
     * LoginActivity starts, so the order can be resumed from the activity result; with a token,
     * labelId and shopUniqueId are required.
     */
    private fun openOrderPage(parameter: String?) {
        if (!BaseManager.hasToken()) {
            (activity as WebActivity).loginAction = 12
            (activity as WebActivity).hostTag = "" + parameter!!
            val loginIntent = Intent(activity, LoginActivity::class.java)
            (activity as WebActivity).startActivityForResult(loginIntent, 111)
        } else {
            val jsonObject = JsonParser().parse(parameter).asJsonObject
            val intent = Intent(activity, PayOrderActivity::class.java)
            intent.putExtra("labelId", jsonObject["labelId"].asString)
            intent.putExtra("shopUniqueId", jsonObject["shopUniqueId"].asString)
            (activity as WebActivity).startActivity(intent)
        }
    }

    /**
     * shopUniqueId and isGuide are required, labelId is optional and defaults to an empty string.
     */
    private fun openChatPage(parameter: String?) {
        MyLogger.logDebugWithTag("toChatPage", "parameter:$parameter")
        // Saved before parsing so that goChatPage can later rebuild the request, including after a
        // login round trip.
        chatParams = parameter
        val jsonObject = JsonParser().parse(parameter).asJsonObject
        val shopUniqueId = jsonObject["shopUniqueId"].asString
        val isGuide = jsonObject["isGuide"].asBoolean
        val labelId: String
        if (parameter!!.contains("labelId")) {
            labelId = jsonObject["labelId"].asString
        } else {
            labelId = ""
        }
        // Guides get a share poster instead of a chat: a goods poster when labelId is not blank
        // (it must be numeric), otherwise the shop poster with an empty name.
        if (isGuide) {
            activity?.runOnUiThread {
                if (!VerifyUtils.isBlank(labelId)) {
                    (activity as WebActivity).showGoodsSharePoster(labelId.toInt())
                } else {
                    if (activity is WebActivity) {
                        (activity as WebActivity).showSharePoster(shopUniqueId, "")
                    }
                }
            }
        } else {
            // Without a token loginAction 11 is set before LoginActivity starts; only a logged-in
            // user reaches goChatPage from here.
            if (!BaseManager.hasToken()) {
                (activity as WebActivity).loginAction = 11
                val loginIntent = Intent(activity, LoginActivity::class.java)
                (activity as WebActivity).startActivityForResult(loginIntent, 111)
            } else {
                goChatPage()
            }
        }
    }

    /** Nothing to pause: the bridge holds no running work between calls. */
    fun pause() {
    }

    /**
     * Reads the JSON last stored in chatParams; it ignores calls within 1500 ms of the last
     * accepted click but moves lastClickTime only after dispatching, so a rejected call leaves the
     * timer unchanged.
     */
    fun goChatPage() {
        MyLogger.logDebugWithTag("toChatPage", "goChatPage")
        val currentTime = System.currentTimeMillis()
        if (currentTime - lastClickTime < clickIntervalMs) {
            return
        }
        val jsonObject = JsonParser().parse(chatParams).asJsonObject
        // The guide path opens RongMessageActivity directly, copying only the keys whose names
        // appear in the raw text.
        if (jsonObject["isGuide"].asBoolean) {
            val intent = Intent(activity, RongMessageActivity::class.java)
            if (chatParams!!.contains("labelId")) {
                intent.putExtra("labelId", jsonObject["labelId"].asString)
            }
            if (chatParams!!.contains("shopUniqueId")) {
                intent.putExtra("shopUniqueId", jsonObject["shopUniqueId"].asString)
            }
            if (chatParams!!.contains("imgPath")) {
                intent.putExtra("imgPath", jsonObject["imgPath"].asString)
            }
            if (chatParams!!.contains("initialView")) {
                intent.putExtra("initialView", jsonObject["initialView"].asString)
            }

            intent.putExtra("isShowSendCard", true)
            (activity as WebActivity).startActivity(intent)
        } else {
            // The non-guide path builds the bundle that IMManager.askShopDetail receives. When
            // shopName is present, the value stored is d() from the activity, not the JSON value.
            val bundle = Bundle()
            if (chatParams!!.contains("imgPath")) {
                bundle.putString("imgPath", jsonObject["imgPath"].asString)
            }
            if (chatParams!!.contains("shopUniqueId")) {
                bundle.putString("shopUniqueId", jsonObject["shopUniqueId"].asString)
            }
            if (chatParams!!.contains("shopName")) {
                bundle.putString("shopName", (activity as WebActivity).d())
            }
            // type defaults to 1; when present it is both passed as an int and stored in the
            // bundle as a string, for example 3 becomes "3".
            var type: Int = 1
            if (chatParams!!.contains("type")) {
                bundle.putString("type", "" + jsonObject["type"].asInt)
                type = jsonObject["type"].asInt
            }
            if (chatParams!!.contains("initialView")) {
                bundle.putString("initialView", jsonObject["initialView"].asString)
            }
            if (chatParams!!.contains("labelId")) {
                bundle.putString("labelId", jsonObject["labelId"].asString)
            }
            bundle.putBoolean("isShowSendCard", true)

            // shopUniqueId is read here without the contains check used above, so it is required
            // on this path.
            IMManager.askShopDetail(
                activity!!,
                jsonObject["shopUniqueId"].asString,
                type,
                bundle,
                true
            )
            IMManager.registerExtensionPlugin(BaseApp.appContext, true)
        }
        // Updated only after a chat was started, which also blocks shareToWx for the next
        // interval.
        lastClickTime = currentTime

    }

    /**
     * Opens another WebActivity for the given url with a title bar and an empty title; url is
     * required.
     */
    private fun openNewWebView(parameter: String?) {
        val jsonObject = JsonParser().parse(parameter).asJsonObject
        val url = jsonObject["url"].asString
        val extras = Bundle()
        extras.putBoolean("need_titleBar", true)
        extras.putString("URL", url)
        extras.putString("titleName", "")
        val intent = Intent(activity, WebActivity::class.java)
        intent.putExtras(extras)
        activity?.startActivity(intent)
    }

    /**
     * Every key is optional: missing ids and initialView stay empty and console stays 0; the fixed
     * true and "" arguments are passed the same on every call.
     */
    private fun goVrSights(parameter: String?) {
        val jsonObject = JsonParser().parse(parameter).asJsonObject
        var shopUniqueId = ""
        if (parameter!!.contains("shopUniqueId")) {
            shopUniqueId = jsonObject["shopUniqueId"].asString
        }
        var labelId = ""
        if (parameter!!.contains("labelId")) {
            labelId = jsonObject["labelId"].asString
        }
        var initialView = ""
        if (parameter!!.contains("initialView")) {
            initialView = jsonObject["initialView"].asString
        }
        var console = 0
        if (parameter!!.contains("console")) {
            // A console key holding JSON null keeps the default 0 instead of failing in asInt.
            if (!jsonObject["console"].isJsonNull)
                console = jsonObject["console"].asInt
        }
        SkipToVrWebUtil.toVrWebPage(
            activity as Activity,
            shopUniqueId,
            labelId,
            initialView,
            true,
            "",
            console
        )
    }

    /**
     * lng, lat and address are all required, and openMapNearby receives them as address, latitude,
     * longitude, the reverse of the read order.
     */
    private fun openMap(activity: Activity?, parameter: String?) {
        if (!TextUtils.isEmpty(parameter)) {
            val jsonObject = JsonParser().parse(parameter).asJsonObject
            val lng = jsonObject["lng"].asDouble
            val lat = jsonObject["lat"].asDouble
            val address = jsonObject["address"].asString
            (this.activity as WebActivity).openMapNearby(address, lat, lng)
        }
    }

    /**
     * An empty parameter shows nothing; text, delay and icon must all be present because each is
     * read with a typed getter, and the toast shows only the text.
     */
    private fun showToast(activity: Activity?, parameter: String?) {
        if (!TextUtils.isEmpty(parameter)) {
            val jsonObject = JsonParser().parse(parameter).asJsonObject
            val text = jsonObject["text"].asString
            val delay = jsonObject["delay"].asInt
            val icon = jsonObject["icon"].asString
            ToastUtil.showSuccessToast(text, activity!!)
        }
    }

    /**
     * Both an empty parameter and a null activity are ignored; the text key is required.
     */
    private fun openLoading(activity: Activity?, parameter: String?) {
        if (!TextUtils.isEmpty(parameter)) {
            val jsonObject = JsonParser().parse(parameter).asJsonObject
            val text = jsonObject["text"].asString
            if (activity != null) {
                showLoading(activity, text)
            }
        }
    }

    /**
     * A dialog already on screen is reused unchanged, so a second openLoading keeps the first
     * text; otherwise a new cancelable dialog is created with the text and shown.
     */
    private fun showLoading(activity: Activity, parameter: String) {
        if (loadingDialog == null || !isLoadingShowing) {
            loadingDialog = LoadingDialog.createDialogWithTextAndCancelable(activity, parameter, true)
        }

        if (!isLoadingShowing) {
            loadingDialog?.show()
        }
    }

    /**
     * Dismisses the stored dialog but keeps the reference, so isLoadingShowing then reports false
     * and the next showLoading creates a new one.
     */
    fun dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog!!.dismiss()
        }
    }

    /**
     * False when no loading dialog was ever created.
     */
    private val isLoadingShowing: Boolean
        private get() = if (loadingDialog == null) false else loadingDialog!!.isShowing

    private fun closeLoading() {
        dismissLoading()
    }

    /**
     * All six keys are read for both dialog types, so each one must be present; a dialogType other
     * than "confirm" or "alert" builds no dialog and leaves the previous one in dialog.
     */
    private fun showDialog(activity: Activity?, parameter: String?) {
        val jsonObject = JsonParser().parse(parameter).asJsonObject
        val dialogType = jsonObject["dialogType"].asString
        val contentText = jsonObject["contentText"].asString
        val okText = jsonObject["okText"].asString
        val okColor = jsonObject["okColor"].asString
        val cancelText = jsonObject["cancelText"].asString
        val cancelColor = jsonObject["cancelColor"].asString
        when (dialogType) {
            "confirm" -> {
                // Confirm hides the cancel button, so the page can only receive code "ok" from it.
                dialog = CommonDialog.Builder(activity!!)
                    .withTitle(contentText)
                    .withCancelButtonVisible(false)
                    .withRightButtonText(okText)
                    .withRightClickListener(object : CommonDialog.OnClickListener{
                        override fun onClick(v: View) {
                            val jsonObject = JSONObject()
                            jsonObject.put("code", "ok")
                            val okUrl = callbackUrl(jsonObject)
                            loadUrl(okUrl)
                        }

                    })
                    .show()

            }
            "alert" -> {
                // Alert keeps both buttons: the right one reports "ok" and the left one reports
                // "cancel", each through callbackUrl and loadUrl.
                dialog = CommonDialog.Builder(activity!!)
                    .withTitle(contentText)
                    .withRightButtonText(okText)
                    .withRightClickListener(object : CommonDialog.OnClickListener{
                        override fun onClick(v: View) {
                            val jsonObject = JSONObject()
                            jsonObject.put("code", "ok")
                            val okUrl = callbackUrl(jsonObject)
                            loadUrl(okUrl)
                        }

                    })
                    .withLeftClickListener(object : CommonDialog.OnClickListener{
                        // Sends code "cancel" through the same callback path as the ok button.
                        override fun onClick(v: View) {
                            val jsonObject = JSONObject()
                            jsonObject.put("code", "cancel")
                            val okUrl = callbackUrl(jsonObject)
                            loadUrl(okUrl)
                        }
                    })
                    .show()
            }
        }
    }

}
