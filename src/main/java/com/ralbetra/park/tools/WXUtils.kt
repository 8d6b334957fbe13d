/*
 * Wraps the WeChat open SDK for login, content sharing and mini-program launch from an Activity.
 * Construction creates and registers one IWXAPI, and every public action goes through getApi,
 * which hands it out only when WeChat is installed and otherwise shows a toast and sends nothing.
 * Share methods build a media object, wrap it in a WXMediaMessage with an optional thumbnail, and
 * send it in a SendMessageToWX request whose scene comes from toWxScene, except mini-program
 * shares, which set a raw scene. The ByUrl variants first load a remote icon with Glide under a
 * loading dialog, then forward to shareWebpage or shareMiniProgram, using a bundled image instead
 * when loading fails, at most once per instance.
 */
package com.ralbetra.park.tools

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.text.TextUtils
import android.util.Log
import android.widget.Toast

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject
import com.tencent.mm.opensdk.modelmsg.WXTextObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import java.io.File

/**
 * The context is used as an Activity by getApi and showLoading, so an Activity should be passed
 * in, or those casts throw ClassCastException.
 */
class WXUtils(context : Context) {

    private var context: Context? = context
    private val api : IWXAPI
    /**
     * Width and height in pixels of the square thumbnails built by shareImage and shareImageFile;
     * both dimensions are forced, so non-square images are stretched rather than cropped.
     */
    private val thumbSize = 150
    // Falls back to the default share image only once after an image load failure
    private var fallbackEnabled = true

    /**
     * Registration runs once, here, so every later sendReq goes through an instance already
     * registered under appId.
     */
    init {
        api = WXAPIFactory.createWXAPI(this.context, appId, false)
        api.registerApp(appId)
    }

    /**
     * Returns null when WeChat is missing, which makes every caller's ?.apply block a no-op; the
     * toast is posted with runOnUiThread because callers may run on a Glide callback thread.
     */
    private fun getApi(): IWXAPI? {
        Log.e("WX_APP_ID", appId)
        if (api.isWXAppInstalled) {
            return api
        } else {
            context?.apply {
                this as Activity
                this.runOnUiThread {
                    Toast.makeText(context!!, "请安装微信应用", Toast.LENGTH_LONG).show()
                }
            }
        }
        return null
    }

    fun loginWechat() {
        getApi()?.apply {
            val req = SendAuth.Req()
            req.scope = "snsapi_userinfo"
            req.state = "wechat_login"
            sendReq(req)
        }
    }

    /**
     * Produces a unique-ish transaction id by appending the current epoch millis to the type, e.g.
     * "img" at 12345 gives "img12345" and null gives "12345".
     */
    private fun buildTransaction(type: String?): String {
        return if (type == null) System.currentTimeMillis().toString() else type + System.currentTimeMillis()
    }


    /**
     * An empty text skips the send entirely, and the text doubles as the message description.
     */
    fun shareText(scene: Int, text: String, mediaTagName: String) {
        getApi()?.apply {
            if(!TextUtils.isEmpty(text)) {
                val textObj = WXTextObject().apply {
                    this.text = text
                }
                val msg = WXMediaMessage().apply {
                    mediaObject = textObj
                    description = text
                    this.mediaTagName = mediaTagName
                }

                val req = SendMessageToWX.Req().apply {
                    transaction = buildTransaction("text")
                    message = msg
                    this.scene = toWxScene(scene)
                }

                sendReq(req)
            }
        }
    }

    /**
     * The caller's bitmap is recycled once the thumbnail has been scaled from it, so it must not
     * be drawn or reused after this call.
     */
    fun shareImage(scene: Int, bmp: Bitmap) {
        getApi()?.apply {
            val imageObj = WXImageObject(bmp)
            val msg = WXMediaMessage().apply {
                mediaObject = imageObj
                val thumbBmp = Bitmap.createScaledBitmap(bmp, thumbSize, thumbSize, true)
                bmp.recycle()
                thumbData = ImageUtils.compressToPng(thumbBmp, true)
            }

            val req = SendMessageToWX.Req().apply {
                transaction = buildTransaction("img")
                message = msg
                this.scene = toWxScene(scene)
            }

            sendReq(req)
        }
    }

    /**
     * A path that does not exist is ignored without feedback; the full image is passed to WeChat
     * by path and only the thumbnail is decoded here.
     */
    fun shareImageFile(scene: Int, path: String){
        getApi()?.apply {
            val file = File(path)
            if(file.exists()) {
                val imageObj = WXImageObject().apply {
                    setImagePath(path)
                }
                val msg = WXMediaMessage().apply {
                    mediaObject = imageObj
                }

                // The decoded full-size bitmap is only needed to derive the 150 by 150 thumbnail
                // and is recycled right after.
                val bmp = BitmapFactory.decodeFile(path)
                val thumbBmp = Bitmap.createScaledBitmap(bmp, thumbSize, thumbSize, true)
                bmp.recycle()
                msg.thumbData = ImageUtils.compressToPng(thumbBmp, true)

                val req = SendMessageToWX.Req().apply {
                    transaction = buildTransaction("img")
                    message = msg
                    this.scene = toWxScene(scene)
                }

                sendReq(req)
            }
        }
    }

    /**
     * The icon argument is not recycled here, unlike in shareImage, so callers keep ownership of
     * it.
     */
    fun shareWebpage(scene: Int, url: String, title: String, description: String, icon: Bitmap) {
        val wxApi = getApi()
        Log.e("share", title)
        wxApi?.apply {
            val webpage = WXWebpageObject().apply {
                webpageUrl = url
            }

            val msg = WXMediaMessage(webpage).apply {
                this.title = title
                this.description = description

                // This return exits shareWebpage itself, not just the apply block, so a recycled
                // icon means no request is sent.
                if (icon.isRecycled) return

                Bitmap.createScaledBitmap(icon, thumbSize, thumbSize, true)
                // Thumbnail bytes come from compressToSize with a bound of 32 * 1024 = 32768.
                thumbData = ImageUtils.compressToSize(icon, 32 * 1024, false)
            }
            val req = SendMessageToWX.Req().apply {
                transaction = buildTransaction("webpage")
                message = msg
                this.scene = toWxScene(scene)
            }
            sendReq(req)
        }
    }

    /**
     * The mini program is always launched as its release build; an empty path opens its home page.
     */
    fun launchMiniProgram(miniId: String, path: String) {
        getApi()?.apply {
            val req = WXLaunchMiniProgram.Req()
            req.userName = miniId                                  //拉起的小程序的username
            req.path = path                                        //拉起小程序页面的可带参路径，不填默认拉起小程序首页
            req.miniprogramType =
                    WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE   //拉起小程序的类型
            sendReq(req)
        }
    }

    /**
     * Unlike the other shares, this request bypasses toWxScene and sets the SDK scene value 0
     * directly, so SCENE_SESSION, SCENE_TIMELINE and SCENE_FAVORITE do not apply here.
     */
    fun shareMiniProgram(context: Context, url: String, title: String, description: String, bmp: Bitmap?, path: String?) {
        Log.e("shareToMini", "url = " + url + " & title = " + title + " & path=" + path + "&rFrom=Android")

        getApi()?.apply {
            val wx = WXMiniProgramObject().apply {
                webpageUrl = url
                // Example of the path rule below: "pages/a?id=1" becomes
                // "pages/a?id=1&rFrom=Android", "pages/a" becomes "pages/a?rFrom=Android".
                userName = "gh_mini_program_id"
                // The marker is appended to a non-null path, after "&" when the path already has
                // a query and after "?" otherwise.
                this.path = if (path == null) null
                else path + (if (path.contains("?")) "&" else "?") + "rFrom=Android"
                this.miniprogramType = if ("prd" == "prd") WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE
                else WXMiniProgramObject.MINIPROGRAM_TYPE_PREVIEW
            }

            val msg = WXMediaMessage(wx).apply {
                this.title = title
                this.description = description
                // A recycled bitmap still produces a share, just without thumbnail data.
                if (!bmp!!.isRecycled) {
                    thumbData = ImageUtils.compressToSize(bmp, 32 * 1024, false)
                }
            }

            val req = SendMessageToWX.Req().apply {
                transaction = ""
                this.scene = 0
                message = msg
            }
            sendReq(req)
        }
    }

    /**
     * The loading dialog is shown before the asynchronous load and hidden in both callbacks, so
     * each path closes it exactly once.
     */
    fun shareMiniProgramByUrl(context: Context, url: String, title: String, description: String,
                              bmpUrl: String?, path: String?) {
        showLoading()
        Glide.with(context).asBitmap().load(bmpUrl).listener(object : RequestListener<Bitmap?> {
            // Returning false lets Glide go on to notify the target of the failure after the
            // fallback share has been sent.
            override fun onLoadFailed(p0: GlideException?, p1: Any?, p2: Target<Bitmap?>?, p3: Boolean): Boolean {
                hideLoading()
                if(fallbackEnabled) {
                    Log.e("share", "onLoadFailed")
                    val defaultIcon = context.resources.getDrawable(R.drawable.tools_web_share_default_img)
                    val defaultBmp = (defaultIcon as BitmapDrawable).bitmap
                    shareMiniProgram(context, url, title, description, defaultBmp, path)
                    fallbackEnabled = false
                }
                return false
            }

            override fun onResourceReady(
                resource: Bitmap?,
                p1: Any?,
                p2: Target<Bitmap?>?,
                p3: DataSource?,
                p4: Boolean
            ): Boolean {
                hideLoading()
                Log.e("share", "onResourceReady")
                shareMiniProgram(context, url, title, description, resource, path)
                // Returning true tells Glide the resource was handled here, so the target is not
                // handed the bitmap.
                return true
            }
        }).submit(400, 400)
    }

    /**
     * The path parameter is accepted but not forwarded, since webpage shares carry only the URL.
     */
    fun shareWebpageByUrl(context: Context, scene: Int, url: String, title: String, description: String,
                          bmpUrl: String?, path: String? = ""){
        showLoading()
        Glide.with(context).asBitmap().load(bmpUrl).listener(object : RequestListener<Bitmap?> {
            override fun onLoadFailed(p0: GlideException?, p1: Any?, p2: Target<Bitmap?>?, p3: Boolean): Boolean {
                hideLoading()
                if(fallbackEnabled) {
                    Log.e("share", "onLoadFailed")
                    val defaultIcon = context.resources.getDrawable(R.drawable.tools_web_share_default_img)
                    val defaultBmp = (defaultIcon as BitmapDrawable).bitmap
                    shareWebpage(scene, url, title, description, defaultBmp)
                    fallbackEnabled = false
                }
                return false
            }

            override fun onResourceReady(resource: Bitmap?, p1: Any?, p2: Target<Bitmap?>?, p3: DataSource?, p4: Boolean): Boolean {
                hideLoading()
                Log.e("share", "onResourceReady")
                shareWebpage(scene, url, title, description, resource!!)
                return true
            }
        }).submit(400, 400)
    }

    /**
     * Same flow as shareWebpageByUrl with the scene fixed to SCENE_SESSION.
     */
    fun shareWebpageToSession(context: Context, url: String, title: String, description: String, bmpUrl: String?, path: String? = ""){
        showLoading()
        Glide.with(context).asBitmap().load(bmpUrl).listener(object : RequestListener<Bitmap?> {
            override fun onLoadFailed(p0: GlideException?, p1: Any?, p2: Target<Bitmap?>?, p3: Boolean): Boolean {
                hideLoading()
                if(fallbackEnabled) {
                    Log.e("share", "onLoadFailed")
                    val defaultIcon = context.resources.getDrawable(R.drawable.tools_web_share_default_img)
                    val defaultBmp = (defaultIcon as BitmapDrawable).bitmap
                    shareWebpage(SCENE_SESSION, url, title, description, defaultBmp)
                    fallbackEnabled = false
                }
                return false
            }

            override fun onResourceReady(resource: Bitmap?, p1: Any?, p2: Target<Bitmap?>?, p3: DataSource?, p4: Boolean): Boolean {
                hideLoading()
                Log.e("share", "onResourceReady")
                shareWebpage(SCENE_SESSION, url, title, description, resource!!)
                return true
            }
        }).submit(400, 400)
    }

    /**
     * Created lazily by the first showLoading and kept for the life of this instance, so all
     * shares reuse one dialog.
     */
    private var loadingDialog: LoadingDialog? = null

    fun showLoading() {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.createDialog(context as Activity)
        }

        // Showing is skipped while the dialog is already visible, so overlapping ByUrl calls do
        // not stack dialogs.
        if ((loadingDialog != null) &&
            !loadingDialog!!.isShowing) {
            loadingDialog?.let {
                loadingDialog!!.show()
            }
        }
    }

    fun hideLoading() {
        if (loadingDialog != null && loadingDialog!!.isShowing) {
            loadingDialog?.let {
                loadingDialog!!.dismiss()
            }
        }
    }

    /**
     * Maps the app's own scene codes to SDK values: 1 goes to session, 2 to timeline, and any
     * other value, including 3 or 0, falls through to favorite.
     */
    private fun toWxScene(scene: Int): Int {
        return when(scene){
            SCENE_SESSION -> SendMessageToWX.Req.WXSceneSession
            SCENE_TIMELINE -> SendMessageToWX.Req.WXSceneTimeline
            else -> SendMessageToWX.Req.WXSceneFavorite
        }
    }

    companion object {

        const val appId = "YOUR_WX_APP_ID"

        /**
         * Equivalent to calling the constructor; each call creates and registers a fresh IWXAPI
         * and has its own fallbackEnabled flag.
         */
        fun create(context: Context): WXUtils {
            return WXUtils(context)
        }

        /**
         * App-level scene codes taken by the share methods; they are not SDK constants and only
         * take effect through toWxScene.
         */
        const val SCENE_SESSION = 1
        const val SCENE_TIMELINE = 2
        const val SCENE_FAVORITE = 3

        const val defaultDescription = "3D实景展示，手机逛遍家居卖场！"

    }
}
