/*
 * Covers the shopper's entries besides browsing. Each test starts from cleared user data.
 * signedIn() goes through the real login screen: it refuses the privacy notice, ticks the
 * agreement and enters the SMS code for the given mobile. Other tests start on a city choice, a
 * deep link, or the welcome guide activity named by its class-name string. After each test, user
 * data is cleared and the NetWork instance is reset.
 */
package com.ralbetra.shop.ui

import com.ralbetra.park.foundation.data.source.remote.NetWork
import com.ralbetra.park.foundation.util.BaseManager
import com.ralbetra.shop.robo.AppDriver
import com.ralbetra.shop.robo.TestServer
import com.ralbetra.shop.ui.home.MainActivity
import com.ralbetra.shop.ui.user.TraceActivity
import com.ralbetra.shop.web.WebActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.net.URLEncoder

/**
 * The shopper's other entries from the app's start: browsing history, the city choice, the User tab's rows, links,
 * the first-start guide and an opened notification.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class ShopperEntriesTest {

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

    private fun AppDriver.shows(text: String) = apply { assertTrue("$text in ${texts()}", texts().any { it.contains(text) }) }

    /**
     * Matches a substring among the toasts, and the failure message lists them.
     */
    private fun AppDriver.toasted(text: String) = apply { val t = toasts(); assertTrue("$text in $t", t.any { it.contains(text) }) }

    /**
     * Refusing the privacy notice still lets the app reach the home; cb_check must be ticked
     * before login_btn; typeSmsCode enters the code for that mobile.
     */
    private fun signedIn(mobile: String): AppDriver = AppDriver().start().tap("btn_not_agree").tap("nav_item_user")
        .type("login_phone_et", mobile).tap("cb_check").tap("login_btn").typeSmsCode("vc_view", mobile)

    @Test
    fun browsingHistoryListsEditsAndDeletes() {
        val app = signedIn("13800000001").tap("my_goods_num_ll")
        assertEquals(TraceActivity::class.java, app.top.javaClass)
        app.shows("北欧转角沙发")
        // Deleting in edit mode with nothing selected is refused with a toast.
        app.tap("publicview_bar_tv_right").tap("visit_tv_delete").toasted("没有选择删除项")
    }

    @Test
    fun aChosenOrSearchedCityReloadsTheHome() {
        val app = AppDriver().start().tap("btn_not_agree").tap("home_tv_location").tapText("北京")
        assertEquals(MainActivity::class.java, app.top.javaClass)
        app.shows("光屿灯饰")
        // imeAction runs the keyboard action on the search field; the first result must be 广州,
        // which ends up in BaseManager.userCity.
        app.tap("home_tv_location").tap("search_city_bar").type("search_city_bar", "广").imeAction("search_city_bar").tapItem(1)
        assertEquals(MainActivity::class.java, app.top.javaClass)
        assertEquals("广州", BaseManager.userCity)
    }

    @Test
    fun theUserTabsRows() {
        val app = signedIn("13800000001")
        // Clearing the cache asks for confirmation first.
        app.tap("my_item_cache_rl").tap("tv_dialog_surebtn")
        app.tap("my_item_contract_tv")
        assertEquals(WebActivity::class.java, app.top.javaClass)
    }

    @Test
    fun aLinkOpensTheHomeThenTheShop() {
        // The route is URL-encoded JSON in the app_route query parameter; it names a shop and an
        // initial view, and the link ends on a WebActivity.
        val route = URLEncoder.encode("""{"shopUniqueId":"S1001","initialView":"1"}""", "utf-8")
        val app = AppDriver().start("ralbetra://shop/open?app_route=$route")
        assertEquals(WebActivity::class.java, app.top.javaClass)
    }

    @Test
    fun theGuideSkipsToTheHomeAfterItsCountdown() {
        val app = AppDriver().start("com.ralbetra.shop.ui.login.WelcomeGuideActivity")
        // settle(5000) lets the countdown run before the skip.
        app.settle(5000).tap("tv_guid_skip")
        assertEquals(MainActivity::class.java, app.top.javaClass)
    }
}
