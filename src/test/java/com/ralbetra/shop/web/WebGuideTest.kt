/*
 * Robolectric tests that sign in as the guide by running a comma-separated script of driver steps,
 * then reach WebActivity in two ways: from a shop's count view, or from the take-look entry after
 * the shopper's account has changed a take-look's status on the test server. page() stands in for
 * the page's script by passing an action and its JSON to the driver's js call.
 */
package com.ralbetra.shop.web

import android.graphics.Color
import android.widget.TextView
import com.ralbetra.park.business.ui.chat.RongMessageActivity
import com.ralbetra.park.business.ui.shop.ShopManagerActivity
import com.ralbetra.shop.robo.AppDriver
import com.ralbetra.shop.robo.TestServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The web page as the guide (13800000003) opens it: his shop's pages under the merchant's bar, and the VR page of a
 * take-look he accepted, whose script asks him to invite the shopper.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class WebGuideTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun server() {
            TestServer.start()
        }
    }

    private var app: AppDriver? = null

    @After
    fun tearDown() = AppDriver.end(app)

    private fun guide(): AppDriver {
        // The field is set inside also, before start(), so tearDown still gets the driver if start
        // or a step throws; the steps below are split on commas and run in order, one app.run
        // each, so no step may contain a comma.
        val app = AppDriver(permissionsAllowed = true).also { this.app = it }.start()
        "tap:btn_agree,text:同意,tap:nav_item_user,type:login_phone_et=13800000003,tap:cb_check,tap:login_btn,sms:vc_view=13800000003"
            .split(",").forEach { app.run(it) }
        return app
    }

    /**
     * The JSON goes in raw between single quotes after a fixed '1', so a parameter must hold no
     * single quote.
     */
    private fun AppDriver.page(action: String, parameter: String) = js("hybrid", "_app_call", "'1','$action','$parameter'")

    @Test
    fun theShopsPagesOpenUnderTheMerchantsBarAndTheGoodsRanksRightTextClosesIt() {
        val app = guide().tapText("店铺").tapText("栖居生活馆").tap("tv_shop_count")
        assertEquals(WebActivity::class.java, app.top.javaClass)
        assertFalse(app.view("tv_goods_order").isShown)
        app.back().tap("tv_goods_order")
        val right = app.view("tv_goods_order") as TextView
        assertTrue(right.isShown)
        assertEquals(Color.WHITE, right.currentTextColor)
        // A second tap on the now shown view closes the page, which leaves ShopManagerActivity on
        // top.
        app.tap("tv_goods_order")
        assertEquals(ShopManagerActivity::class.java, app.top.javaClass)
    }

    @Test
    fun theGuidesVrPageOfAnAcceptedTakeLookInvitesTheShopper() {
        val shopper = TestServer.signIn("13800000001").get("token").asString
        val app = guide()
        TestServer.call("api/shop/take-look/status", """{"operation":10,"shopUniqueId":"S1001"}""", shopper)
        // The shopper's status change has this fixed 2.5 s of real time to reach the guide's app
        // before settle() and the tap on tv_takelook.
        Thread.sleep(2500)
        app.settle().tap("tv_takelook")
        assertEquals(WebActivity::class.java, app.top.javaClass)
        app.page("VRloadFinish", "{}").page("takelook_Invite", """{"shopUniqueId":"S1001","shareTitle":"木语沙发馆","shareImageUrl":""}""")
        // contains() on the list needs an exact element match, not a substring.
        assertTrue(app.texts().contains("邀请带逛"))
        app.tap("share_im_tv")
        assertEquals(RongMessageActivity::class.java, app.top.javaClass)
        assertEquals("takeLook", app.top.intent.getStringExtra("invite"))
    }
}
