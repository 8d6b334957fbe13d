package com.ralbetra.shop.web

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.media.MediaPlayer
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.airbnb.lottie.LottieAnimationView
import com.alibaba.android.arouter.facade.annotation.Route
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.GlideException
import com.ralbetra.park.business.frame.BaseIMActivity
import com.ralbetra.park.business.manager.ScreenShotListenManager
import com.ralbetra.park.business.widget.ScreenShotDialog
import com.ralbetra.park.foundation.util.BaseManager
import com.ralbetra.park.foundation.util.BuryPointUtils
import com.ralbetra.park.foundation.util.MyLogger
import com.ralbetra.park.foundation.util.ScreenUtil
import com.ralbetra.park.foundation.util.SharePreferenceUtil
import com.ralbetra.park.foundation.util.ToastUtil
import com.ralbetra.park.publicview.utils.DateUtils
import com.ralbetra.park.publicview.wedget.CommonDialog
import com.ralbetra.shop.Constant
import com.ralbetra.shop.R
import com.ralbetra.shop.data.bean.vr.VrGoodsDetailsBean
import com.ralbetra.shop.data.bean.vr.VrShopDetailBean
import com.ralbetra.shop.ui.login.LoginActivity
import com.google.android.material.bottomsheet.BottomSheetBehavior
import org.json.JSONObject

@Route(path = "/app/web/webActivity")
class WebActivity : BaseIMActivity<WebPresenter>(), WebContract.IWebView {

    companion object {
        const val CODE_10001 = 10001
        const val CODE_10002 = 10002
        const val CODE_10003 = 10003
        const val CODE_10004 = 10004
        const val CODE_10005 = 10005
        const val EXTRA_URL = "URL"
        const val EXTRA_NEED_TITLE_BAR = "need_titleBar"
        const val EXTRA_TITLE_NAME = "titleName"
        const val EXTRA_ID = "id"
        const val EXTRA_CUSTOMER_IDENTITY = "customerIdentity"
        const val EXTRA_ROOM_ID = "roomId"
    }

    private var goodsBottomSheet: BottomSheetBehavior<LinearLayout>? = null
    private var answerSheet: BottomSheetBehavior<LinearLayout>? = null

    private var goodsDetailsBean: VrGoodsDetailsBean? = null
    private var shopDetailBean: VrShopDetailBean? = null

    private var closeVideoDialog: CommonDialog.Builder? = null
    private var exitDialog: CommonDialog.Builder? = null
    private var loginDialog: CommonDialog.Builder? = null
    private var permissionDialog: CommonDialog.Builder? = null

    private var isPageLoaded: Boolean = false

    private var screenShotListenManager: ScreenShotListenManager? = null
    private var screenShotDialog: ScreenShotDialog? = null

    private var mediaPlayer: MediaPlayer? = null

    private var loginOutReceiver: LoginOutBroadcastReceiver? = null

    private var sharePreference: SharePreferenceUtil? = null

    private var webJSInterface: WebJSInterface? = null

    private lateinit var pageUrl: String
    private lateinit var shareContent: String
    private lateinit var shopUniqueId: String

    private lateinit var currentUrl: String

    private var handler = object : Handler() {}

    private lateinit var phoneAuthorizationTimeKey: String
    private lateinit var distinctShopCountKey: String
    private lateinit var lastShopKey: String
    private lateinit var dateKey: String

    private var pendingRequestCode: Int = 0

    inner class LoginOutBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(arg0: Context?, arg1: Intent?) {
            if (TextUtils.equals("account_login_out_msg", arg1?.action)) {
                MyLogger.logErrorWithTag("VrBridges", "LoginOutBroadcastReceiver:" + arg1?.action)
                val json = JSONObject()
                json.put("code", "200")
                // JSONObject.toString gives {"code":"200"}, which is embedded in single quotes as
                // the second argument of the page's _app_callback.
                val ValueCallback = "javascript:_app_callback('vrPageLogout','" + json + "')"
                webView.loadUrl(ValueCallback)
            }
        }
    }

    private fun showCover() {
        findViewById<FrameLayout>(R.id.loadBG).visibility = View.VISIBLE
        // A shareContent equal to the shop id means the whole shop was shared, so the generic
        // "cover" image is used. Otherwise shareContent is a goods id and names the cover file.
        val contentStr = if (shareContent == shopUniqueId) "cover" else shareContent
        Glide.with(this)
                .asBitmap()
                .load(Constant.ConfigUrl.ossUrl + "/cover/" + shopUniqueId + "/" + contentStr + ".jpg?x-oss-process=image/resize,m_fill,h_" + ScreenUtil.getScreenHeight(this) + ",w_" + ScreenUtil.getScreenWidth(this) + ",g_center,limit_0/quality,q_30/format,jpg")
                .listener(object : com.bumptech.glide.request.RequestListener<Bitmap> {
                    override fun onResourceReady(resource: Bitmap?, model: Any?, target: com.bumptech.glide.request.target.Target<Bitmap>?, dataSource: com.bumptech.glide.load.DataSource?, isFirstResource: Boolean): Boolean {
                        // The fade-in is skipped for bitmaps already decoded from the disk cache,
                        // so cached covers appear at once.
                        if (dataSource != com.bumptech.glide.load.DataSource.DATA_DISK_CACHE) {
                            findViewById<ImageView>(R.id.bgIV).startAnimation(AnimationUtils.loadAnimation(this@WebActivity, R.anim.alpha_show_img))
                        }
                        MyLogger.logDebugWithTag("Glidewith", "onResourceReady:" + dataSource + ",isFirstResource:" + isFirstResource)
                        // Returning false lets Glide set the bitmap on bgIV itself.
                        return false
                    }

                    override fun onLoadFailed(e: GlideException?, model: Any?, target: com.bumptech.glide.request.target.Target<Bitmap>?, isFirstResource: Boolean): Boolean {
                        MyLogger.logDebugWithTag("Glidewith", "onLoadFailed")
                        // The fallback goes into a separate view, bgDefaultIV, so bgIV keeps its
                        // failed-load state.
                        Glide.with(this@WebActivity).load("http://image.shop-cdn.example/common/img/default-shop-cover.png").into(findViewById<ImageView>(R.id.bgDefaultIV))
                        return false
                    }
                })
                .into(findViewById<ImageView>(R.id.bgIV))
        MyLogger.logDebugWithTag("Glidewith", Constant.ConfigUrl.modelUrl + "/cover/" + shopUniqueId + "/" + contentStr + ".jpg?x-oss-process=image/resize,m_fill,h_" + ScreenUtil.getScreenHeight(this) + ",w_" + ScreenUtil.getScreenWidth(this) + ",g_center,limit_0/quality,q_30/format,jpg")
        findViewById<LottieAnimationView>(R.id.bgLoadIV).playAnimation()
        startCountDown()
        findViewById<View>(R.id.bgV2).startAnimation(AnimationUtils.loadAnimation(this, R.anim.alpha_hide_black))
    }

    fun showLoading3() {
        cancelCountDown()
        findViewById<FrameLayout>(R.id.loadBG).startAnimation(AnimationUtils.loadAnimation(this, R.anim.alpha_show))
        // The delay lets the alpha_show animation run before the layer is removed and the Lottie
        // loop stopped.
        findViewById<FrameLayout>(R.id.loadBG).postDelayed({
            findViewById<FrameLayout>(R.id.loadBG).visibility = View.GONE
            findViewById<LottieAnimationView>(R.id.bgLoadIV).cancelAnimation()
        }, 500)
        countDailyVisit()
    }

    private fun startLoginForResult() {
        // Request code 111 identifies the login result.
        startActivityForResult(Intent(this, LoginActivity::class.java), 111)
    }

    fun showLoadError() {
        ToastUtil.showToast("VR加载出错，请重新进入", this)
        finish()
    }

    fun showMessage(msg: String) {
        ToastUtil.showToast(msg, this)
    }

    private fun autoOpenGoodsSheet() {
        if (!TextUtils.isEmpty(shopUniqueId)) {
            if (shareContent != shopUniqueId) {
                BuryPointUtils.trackClick(this, "商品标签", "7367", shopUniqueId, shareContent, "auto")
                try {
                    // A non-numeric goods id is only logged, and the goods sheet is still expanded
                    // below.
                    showGoodsDetails(shareContent.toInt(), true)
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                }
                goodsBottomSheet?.state = BottomSheetBehavior.STATE_EXPANDED

            }
        }
    }

    private fun autoOpenConsoleSheet() {
        if (!TextUtils.isEmpty(shopUniqueId)) {
            // The shop sheet opens automatically only for a shop-level share outside the console
            // page.
            if (!pageUrl.contains("console") && shareContent == shopUniqueId) {
                openShopSheet("auto", true)
                answerSheet?.state = BottomSheetBehavior.STATE_EXPANDED
            }
        }
    }

    private fun registerLoginOutReceiver() {
        // The receiver is registered only for a shop page; unregisterLoginOutReceiver skips the
        // call when it was never created.
        if (!TextUtils.isEmpty(shopUniqueId)) {
            val localIntent = IntentFilter("account_login_out_msg")
            loginOutReceiver = LoginOutBroadcastReceiver()
            LocalBroadcastManager.getInstance(this).registerReceiver(loginOutReceiver!!, localIntent)
        }
    }


    private fun unregisterLoginOutReceiver() {
        if (loginOutReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(loginOutReceiver!!)
        }
    }


    /**
     * 当天3次流量授权 计数
     */
    private fun countDailyVisit() {
        // Counting runs only for a non-empty shop id, a user who is logged in and not yet
        // phone-authorized. It is called from showLoading3, so a visit counts once the cover is
        // dismissed, not when the page opens.
        if (!TextUtils.isEmpty(shopUniqueId) && !BaseManager.isPhoneAuthorization && BaseManager.hasToken()) {
            // This preference file is created lazily and shared with hasVisitedThreeTimes and
            // hasReachedCountFive.
            if (sharePreference == null) {
                sharePreference = SharePreferenceUtil(this, phoneAuthorizationTimeKey)
            }
            var shopCount: Int
            var distinctShopCount = 0
            val currentDate = DateUtils.getDateString(System.currentTimeMillis())
            val lastDate = sharePreference!!.getString(dateKey, "")
            if (currentDate == lastDate) {
                shopCount = sharePreference!!.getInt(shopUniqueId, 0)
                shopCount++
                sharePreference!!.putInt(shopUniqueId, shopCount)
                // This counts changes of shop, not unique shops: visiting A, B, A on one day
                // leaves the count at 3. Reopening the same shop leaves distinctShopCount at 0
                // here, so only shopCount can trigger a prompt.
                if (sharePreference!!.getString(lastShopKey, "") != shopUniqueId) {
                    distinctShopCount = sharePreference!!.getInt(distinctShopCountKey, 0)
                    distinctShopCount++
                    sharePreference!!.putInt(distinctShopCountKey, distinctShopCount)
                    sharePreference!!.putString(lastShopKey, shopUniqueId)
                }
            } else {
                // A new day resets only the current shop's counter and the shop-change count.
                // Counters stored for other shops keep their earlier values.
                sharePreference!!.putString(dateKey, currentDate)
                shopCount = 1
                sharePreference!!.putInt(shopUniqueId, shopCount)
                distinctShopCount = 1
                sharePreference!!.putInt(distinctShopCountKey, distinctShopCount)
                sharePreference!!.putString(lastShopKey, shopUniqueId)
            }

            // Both checks use equality, so each prompt appears only on the exact 3rd or 5th count,
            // not after. If both match, the per-shop prompt (3) wins over the shop-change prompt
            // (4).
            if (shopCount == 3) {
                showPhoneAuthMsg(3)
            } else if (distinctShopCount == 5) {
                showPhoneAuthMsg(4)
            }
        }
    }

    /**
     * 是否已经访问过3次
     */

    private fun hasVisitedThreeTimes(): Boolean {
        if (!TextUtils.isEmpty(shopUniqueId)) {
            if (sharePreference == null) {
                sharePreference = SharePreferenceUtil(this, phoneAuthorizationTimeKey)
            }
            // This is true only while the stored count is exactly 3, and false once it has passed
            // 3.
            if (sharePreference!!.getInt(shopUniqueId, 0) == 3) {
                return true
            }
        }
        return false
    }

    /**
     * 是否已经访问过5家店铺
     */
    private fun hasReachedCountFive(): Boolean {
        if (sharePreference == null) {
            sharePreference = SharePreferenceUtil(this, phoneAuthorizationTimeKey)
        }
        // This matches only when the shop-change count is exactly 5.
        return sharePreference!!.getInt(distinctShopCountKey, 0) == 5
    }


    /**
     * @param count 提示类型，决定显示的文案
     */
    private fun showPhoneAuthMsg(count: Int) {
        if (!BaseManager.isPhoneAuthorization) {
            // This records which prompt is showing for later handling. Counts outside 1–5 still
            // show the dialog, with empty text.
            pendingRequestCode = count
            var phoneAuthMsg = ""
            when (count) {
                1 -> phoneAuthMsg = "对不起，导购繁忙中。\n稍后导购将电话联系您。"
                2 -> phoneAuthMsg = "店铺优惠活动，让我告诉您！"
                3 -> phoneAuthMsg = "选家具挑花眼?\n资深导购帮您推荐。"
                4 -> phoneAuthMsg = "选家具挑花眼?\n资深导购帮您推荐。"
                5 -> phoneAuthMsg = "了解更多优惠\n为您详细介绍，解锁更多惊喜优惠"
            }
            findViewById<TextView>(R.id.phoneAuthMsgTV).text = phoneAuthMsg
            findViewById<FrameLayout>(R.id.takeLookDialog).visibility = View.VISIBLE
        }
    }


}
