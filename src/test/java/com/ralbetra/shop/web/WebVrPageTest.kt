/*
 * Robolectric tests that open the VR web page from the home's goods card and then act as the
 * page's script, sending actions such as console_popup, goods_popup, router_to_native_page and
 * open_dialog through page() and checking the sheets, toasts and activities each one brings up.
 * vrPage sets the user state first, either a token from the test server or none, plus a fixed
 * location system property, and ends by sending VRloadFinish, so each test but one starts on a
 * loaded page. tearDown undoes that process-wide state so no test sees another's sign-in or
 * client.
 */
package com.ralbetra.shop.web

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.core.view.children
import com.ralbetra.park.business.ui.chat.RongChatActivity
import com.ralbetra.park.foundation.data.source.remote.NetWork
import com.ralbetra.park.foundation.util.BaseManager
import com.ralbetra.shop.robo.AppDriver
import com.ralbetra.shop.robo.TestServer
import com.ralbetra.shop.ui.login.LoginActivity
import com.ralbetra.shop.ui.order.PayOrderActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The VR page from a home goods card, driven as the page's script drives it: through the bridge the WebView was given.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class WebVrPageTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun server() {
            TestServer.start()
        }
    }

    /**
     * Resets what vrPage sets and what outlives a single Activity: the location system property,
     * the stored user data with its token, and the NetWork instance.
     */
    @After
    fun tearDown() {
        System.clearProperty("app.location")
        BaseManager.clearUserData()
        NetWork.setInstance(null)
    }

    /** The home, signed in as [mobile] (or signed out), then the VR page of the card "岩板餐桌" (shop 方桌记), loaded. */
    private fun vrPage(mobile: String?): AppDriver {
        // Cleared first so that a null mobile gives a signed-out home even if earlier state
        // remained.
        BaseManager.clearUserData()
        // The token comes from the server's sign-in JSON and is written straight into BaseManager,
        // skipping the login screens.
        mobile?.let { BaseManager.token = TestServer.signIn(it).get("token").asString }
        // Set before start() so it is in place from the app's first screen.
        System.setProperty("app.location", "31.2304,121.4737,上海")
        val app = AppDriver(permissionsAllowed = true).start().tapText("岩板餐桌")
        assertEquals(WebActivity::class.java, app.top.javaClass)
        return app.page("VRloadFinish", "{}")
    }

    private fun AppDriver.page(action: String, parameter: String) = js("hybrid", "_app_call", "'1','$action','$parameter'")

    /**
     * Depth-first: the view itself if it is a WebView, else the first WebView found under its
     * children in child order, else null; from a window's decor view it finds the page's WebView
     * however deep the layout nests it.
     */
    private fun View.web(): WebView? = this as? WebView ?: (this as? ViewGroup)?.children?.firstNotNullOfOrNull { it.web() }

    /**
     * Passes if any text contains the given one as a substring, naming all texts on failure, and
     * returns the driver so checks chain; texts().contains elsewhere needs an exact element match.
     */
    private fun AppDriver.shows(text: String) = apply { assertTrue("$text in ${texts()}", texts().any { it.contains(text) }) }

    @Test
    fun theShopSheetOpensWithTheShopsDetailsAndTheQuestionGoesToTheGuide() {
        val app = vrPage("13800000002").page("console_popup", """{"openType":"1"}""")
        app.shows("店铺详情").shows("方桌记").shows("上海市浦东新区张杨路2号")
        // Tapping a suggested question sends it; the toast is the only sign checked.
        app.tapText("有现货吗？")
        assertTrue(app.toasts().contains("您的问题已发送给导购！"))
    }

    @Test
    fun theGoodsWindowListsTheShopsGoodsByCategoryAndAPickedOneGoesToThePage() {
        val app = vrPage(null).page("console_popup", """{"openType":"2"}""").shows("全部").shows("实木六人餐桌")
        app.tapText("书桌").shows("实木书桌")
        // After the category tab the dining table is gone from the list, so the tab filters the
        // goods rather than scrolling to them.
        assertFalse(app.texts().contains("实木六人餐桌"))
        app.tapText("升降书桌")
        assertFalse(app.texts().contains("实木书桌"))
        // A picked goods item opens no native screen: the last URL loaded into the page's WebView
        // must contain selGoods.
        assertTrue(shadowOf(app.top.window.decorView.web()).lastLoadedUrl.contains("selGoods"))
    }

    @Test
    fun theGoodsSheetShowsTheGoodsAndBuyOpensTheOrder() {
        val app = vrPage("13800000002").page("goods_popup", """{"tagId":"117"}""")
        app.shows("商品详情").shows("岩板餐桌").shows("4699")
        app.tap("vr_answer_one_iv")
        assertEquals(PayOrderActivity::class.java, app.top.javaClass)
    }

    @Test
    fun aCouponIsTakenWhenSignedInAndAsksForTheSignInWhenNot() {
        val signedOut = vrPage(null).page("console_popup", """{"openType":"3"}""")
        signedOut.shows("【店铺专享券】方桌记").tapText("领取")
        // Signed out, the take button leads to LoginActivity instead of taking the coupon.
        assertEquals(LoginActivity::class.java, signedOut.top.javaClass)

        val app = vrPage("13900000010").page("console_popup", """{"openType":"3"}""")
        // Read and dropped before the tap, the same step taken before the new-toast checks in the
        // route and share tests.
        app.toasts()
        app.tapText("领取")
        assertTrue(app.toasts().contains("恭喜领取成功，可在我的页面查看"))
    }

    @Test
    fun thePagesRoutesReachWhatTheyName() {
        // The same orderPage route as below stops at LoginActivity when signed out.
        val signedOut = vrPage(null).page("router_to_native_page", """{"alias":"orderPage","labelId":"117","shopUniqueId":"S1004"}""")
        assertEquals(LoginActivity::class.java, signedOut.top.javaClass)

        val app = vrPage("13800000002")
        app.toasts()
        app.page("open_toast", """{"text":"已加入清单","delay":1,"icon":""}""")
        assertTrue(app.toasts().contains("已加入清单"))
        app.page("router_to_native_page", """{"alias":"orderPage","labelId":"117","shopUniqueId":"S1004"}""")
        assertEquals(PayOrderActivity::class.java, app.top.javaClass)
    }

    @Test
    fun theGoodsWindowHasATabPerCategoryAndATakenCouponAsksToAuthorizeTheMobile() {
        // Each coupon test signs in with its own account.
        val app = vrPage("13900000011").page("console_popup", """{"openType":"1"}""")
        app.tapText("商品").shows("全部").shows("餐桌").shows("书桌").shows("茶几")
        app.page("console_popup", """{"openType":"3"}""").tapText("领取")
        app.shows("了解更多优惠").tapText("确定")
        assertTrue(app.texts().none { it.contains("了解更多优惠") })
    }

    @Test
    fun theGuidesPostersShowTheShopsAndTheGoodsShareInfo() {
        // With isGuide and only a shop, the poster carries the shop's phone; adding labelId on the
        // second route switches to the goods poster, whose price 4229 differs from the 4699 on the
        // goods sheet.
        val app = vrPage("13800000002").page("router_to_native_page", """{"alias":"chatView","shopUniqueId":"S1004","isGuide":true}""")
        app.shows("021-60000004").shows("生成海报")
        app.back().page("router_to_native_page", """{"alias":"chatView","shopUniqueId":"S1004","labelId":"117","isGuide":true}""")
        app.shows("岩板餐桌，实木餐桌书桌").shows("4229")
    }

    @Test
    fun aScreenshotOfThePageOffersItsSharing() {
        val app = vrPage("13800000002").screenshot()
        // the listener saw the new screenshot and shows it on the page before asking the page for its view
        assertTrue(app.top.findViewById<android.widget.ImageView>(com.ralbetra.shop.R.id.shotImg).drawable != null)
        app.page("getCurrentView", """{"initialView":"1"}""").shows("截图分享")
        // With no WeChat installed in the test, the WeChat share answers with a toast.
        app.pauseForToast().tap("screenShotWechatTV")
        assertTrue(app.toasts().contains("请安装微信应用"))
    }

    @Test
    fun aPageThatStartsTwiceAndLoadsStaysOpen() {
        // vrPage is not used here because it sends VRloadFinish at once; the location is set by
        // hand the same way.
        System.setProperty("app.location", "31.2304,121.4737,上海")
        val app = AppDriver(permissionsAllowed = true).start().tapText("岩板餐桌")
        // The !! fails the test at once if no WebView is found.
        val web = app.top.window.decorView.web()!!
        // the page redirects once: the WebView reports a start for each address
        shadowOf(web).webViewClient.onPageStarted(web, shadowOf(web).lastLoadedUrl, null)
        // Both starts report the same last loaded URL.
        shadowOf(web).webViewClient.onPageStarted(web, shadowOf(web).lastLoadedUrl, null)
        // The load finishes only after both starts, and the long settle gives anything they set
        // off time to run before WebActivity must still be on top.
        app.page("VRloadFinish", "{}").settle(25000)
        assertEquals(WebActivity::class.java, app.top.javaClass)
    }

    @Test
    fun aTakeLookCallFromThePageRingsTheGuide() {
        val app = vrPage("13800000002").page("takelook_call", "{}")
        // The hang-up text shows that a call screen came up.
        app.shows("挂断")
    }

    @Test
    fun thePagesDialogLoadingShareSavedImageAndGroupChatAnswerItsScript() {
        val app = vrPage("13800000002")
        app.page("open_dialog", """{"dialogType":"alert","contentText":"确定离开方桌记吗？","okText":"离开","okColor":"#355EE0","cancelText":"再看看","cancelColor":"#999999"}""")
        // close_dialog takes no parameter and removes the alert opened just before.
        app.shows("确定离开方桌记吗？").page("close_dialog", "{}")
        assertTrue(app.texts().none { it.contains("确定离开方桌记吗？") })
        app.page("openLoading", """{"text":"正在加载"}""").shows("正在加载").page("closeLoading", "{}")
        assertTrue(app.texts().none { it.contains("正在加载") })
        app.toasts()
        // share_to answers with the same not-installed toast as the screenshot share.
        app.page("share_to", """{"image_url":"","summary":"岩板餐桌限时九折","title":"方桌记","url":"http://127.0.0.1/c/#/vrsights/S1004","path":"1"}""")
        assertTrue(app.toasts().contains("请安装微信应用"))
        // The image path names a file that does not exist, so saving fails; settle() runs before
        // the toast check.
        app.pauseForToast().page("router_to_native_page", """{"alias":"save_img","imgPath":"file:///no/such/sofa.png"}""").settle()
        assertTrue(app.toasts().contains("图片保存失败！"))
        app.page("router_to_native_page", """{"alias":"goIM","groupId":"grp-xl-1","userName":"家居交流群"}""")
        // goIM opens the group chat for the groupId and shows userName on it.
        assertEquals(RongChatActivity::class.java, app.top.javaClass)
        app.shows("家居交流群")
    }
}
