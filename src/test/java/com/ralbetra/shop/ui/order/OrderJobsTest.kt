/*
 * Tests the shopper's orders end to end. myOrders() signs in on the test server, stores the token,
 * user id and IM token, starts the app, accepts the privacy notice and opens 我的订单. Payment never
 * completes, so every paid path ends on a detail page without a pay time, which unpaidDetail()
 * checks. Some steps call an activity's presenter or public methods directly, to reach server
 * rules that the buttons' client checks would stop first. The server's refusals then arrive as
 * toasts.
 */
package com.ralbetra.shop.ui.order

import android.app.Activity
import android.content.Intent
import android.view.View
import com.ralbetra.park.business.ui.chat.RongChatActivity
import com.ralbetra.park.foundation.data.source.remote.NetWork
import com.ralbetra.park.foundation.util.BaseManager
import com.ralbetra.shop.robo.AppDriver
import com.ralbetra.shop.robo.TestServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The shopper's orders from the User tab, against the stand-in server: buying (again), paying on the Alipay
 * stand-in (always unpaid), the list's and the detail's actions, and the refusals of the order rules.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class OrderJobsTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun server() {
            TestServer.start()
        }
    }

    @Before
    fun signedOut() {
        BaseManager.clearUserData()
    }

    @After
    fun tearDown() {
        BaseManager.clearUserData()
        NetWork.setInstance(null)
    }

    /** Signed in as the shopper, from the launcher to the User tab's 我的订单. */
    private fun myOrders(mobile: String): AppDriver {
        val login = TestServer.signIn(mobile)
        BaseManager.token = login.get("token").asString
        // The user id comes from the login's userVO and is stored along with the tokens.
        BaseManager.userId = login.getAsJsonObject("userVO").get("id").asInt
        BaseManager.userRongYunToken = login.get("rcImToken").asString
        val app = AppDriver().start().tap("btn_agree").tap("nav_item_user").tapText("我的订单")
        assertEquals(MyOrderActivity::class.java, app.top.javaClass)
        return app
    }

    private fun AppDriver.shows(text: String) = assertTrue("$text in ${texts()}", texts().any { it.contains(text) })

    /**
     * Exact match among the toasts, unlike the substring check in shows.
     */
    private fun AppDriver.toasted(text: String) = toasts().let { assertTrue("$text in $it", it.contains(text)) }

    private fun AppDriver.unpaidDetail() {
        assertEquals(OrderDetailActivity::class.java, top.javaClass)
        // tv_pay_time stays GONE while the order is unpaid; the detail test sees it VISIBLE on an
        // order after confirmation.
        assertEquals(View.GONE, view("tv_pay_time").visibility)
    }

    @Test
    fun buyingAgainMakesAnOrderThatThePaymentLeavesUnpaid() {
        val app = myOrders("13800000001")
        app.tapText("重新下单")
        assertEquals(PayOrderActivity::class.java, app.top.javaClass)
        app.shows("软包双人床")
        // With the agreement unticked, the order is refused before anything is sent.
        app.tap("btn_sure").toasted("请先同意用户服务协议和隐私政策")
        app.tap("cb_check").type("et_username", "王一禾").tap("btn_sure")
        // The mobile pattern is one of the code's hidden strings (blank): it takes no mobile.
        app.toasted("请输入正确的手机号")
        val page = app.top as PayOrderActivity
        // What the button goes on with after its checks: the order token, then the order.
        page.presenter.requestPayToken(PayOrderActivity.TYPE_SUBMIT_ORDER)
        // No area is chosen yet, so the server refuses for want of cityCode, and the button stays
        // clickable for another try.
        app.settle().toasted("missing parameter: cityCode")
        assertTrue(app.view("btn_sure").isClickable)
        // Choosing the area fills in 上海上海; with it and the street, the second request makes the
        // order.
        app.tap("layout_area").tapText("确定").type("et_address", "徐汇区漕溪北路88号")
        app.shows("上海上海")
        page.presenter.requestPayToken(PayOrderActivity.TYPE_SUBMIT_ORDER)
        app.settle()
        // The Alipay screen (the stand-in shows none) comes and goes; back on the page, the app asks the status.
        app.top.startActivity(Intent(app.top, Activity::class.java))
        // Coming back resumes the page, which asks the order's status and, with the order unpaid,
        // opens its detail.
        app.settle().back()
        app.unpaidDetail()
        app.shows("软包双人床")
        app.shows("上海上海徐汇区漕溪北路88号")
    }

    @Test
    fun myOrdersPayConfirmDeleteShareAndChat() {
        val app = myOrders("13800000001")
        app.shows("待支付")
        app.tapText("立即支付").unpaidDetail()
        app.back().tapText("确认收货").tapText("确定")
        // Confirming receipt removes that button from the list.
        assertFalse(app.texts().contains("确认收货"))
        // Cancelling the dialog keeps the order; confirming deletes it.
        app.tapText("删除订单").tapText("取消").shows("北欧转角沙发")
        app.tapText("删除订单").tapText("确定")
        assertFalse(app.texts().contains("北欧转角沙发"))
        // Sharing needs WeChat, which is not installed, so it ends in a toast.
        app.tapText("分享商品").toasted("请安装微信应用")
        app.tapText("联系客服")
        assertEquals(RongChatActivity::class.java, app.top.javaClass)
    }

    @Test
    fun theDetailPaysConfirmsAndDeletesAndTheListShowsIt() {
        val app = myOrders("13800000002")
        app.tapText("订单详情").shows("SO202603090007")
        // Paying from the detail also leaves the order unpaid, and the button stays clickable.
        app.tap("btn_sure_use").unpaidDetail()
        assertTrue(app.view("btn_sure_use").isClickable)
        app.back().tapText("订单详情#2").shows("SO202603060008")
        // Confirming in the detail's dialog records the pay time shown below.
        app.tap("btn_sure_use").tap("tv_dialog_surebtn")
        assertEquals(View.VISIBLE, app.view("tv_pay_time").visibility)
        app.back()
        assertEquals(MyOrderActivity::class.java, app.top.javaClass)
        assertFalse(app.texts().contains("确认收货"))
        app.tapText("订单详情#2").shows("水晶吊灯")
        // btn_service, once confirmed, removes the order and returns to the list without 水晶吊灯.
        app.tap("btn_service").tap("tv_dialog_surebtn")
        assertEquals(MyOrderActivity::class.java, app.top.javaClass)
        assertFalse(app.texts().contains("水晶吊灯"))
    }

    @Test
    fun theOrderRulesRefuseWhatTheStateForbids() {
        val app = myOrders("13800000001")
        val list = app.top as MyOrderActivity
        // Called directly to get past the list's own button states, so the server answers with the
        // rule's message.
        list.cancelOrder("SO202603100001", 0)
        app.settle().toasted("the order is not awaiting receipt")
        Thread.sleep(1600)
        list.deleteOrder("SO202603100001", 0)
        app.settle().toasted("the order can not be deleted in its state")
        // The refused delete leaves the order in the list.
        app.shows("云朵三人布艺沙发")
        Thread.sleep(1600)
        list.deleteOrder("SO202603090007", 0)
        // SO202603090007 is the other shopper's order (see the detail test), so for this shopper
        // the server does not know it.
        app.settle().toasted("unknown order: SO202603090007")
    }
}
