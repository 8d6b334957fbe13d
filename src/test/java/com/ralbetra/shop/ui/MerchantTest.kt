/*
 * Drives the merchant screens end to end under Robolectric: every test calls guide(), which signs
 * the guide in on the test server, writes the returned tokens and the guide flags into
 * BaseManager, and starts the app through AppDriver. The tests then tap, type and assert on the
 * screens that open. The server is started once for the class. After each test, the saved user
 * data and the shared NetWork instance are cleared, so the next sign-in starts fresh. Several
 * tests change what the server holds (shelf state, hot goods, shop description, the realtime
 * switch) and read it back, either on screen or straight from user/info.
 */
package com.ralbetra.shop.ui

import com.google.gson.JsonParser
import com.ralbetra.park.business.ui.chat.RongChatActivity
import com.ralbetra.park.business.ui.coupon.CouponManagerActivity
import com.ralbetra.park.business.ui.home.BusinessMainActivity
import com.ralbetra.park.business.ui.marketing.HotMoneyActivity
import com.ralbetra.park.business.ui.marketing.MarketingActivity
import com.ralbetra.park.business.ui.shop.ShopManagerActivity
import com.ralbetra.park.business.ui.shop.ShopSettingActivity
import com.ralbetra.park.foundation.data.source.remote.NetWork
import com.ralbetra.park.foundation.util.BaseManager
import com.ralbetra.shop.robo.AppDriver
import com.ralbetra.shop.robo.TestServer
import com.ralbetra.shop.ui.home.MainActivity
import com.ralbetra.shop.web.WebActivity
import android.widget.Switch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.net.URL

/**
 * The merchant side as the guide 13800000003 drives it from the launcher, against the stand-in server.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class MerchantTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun server() {
            // Runs once, before any test of the class.
            TestServer.start()
        }
    }

    @After
    fun tearDown() {
        // Runs after every test, so one test's token and flags never meet the next test's guide(),
        // which writes its own.
        BaseManager.clearUserData()
        NetWork.setInstance(null)
    }

    private fun guide(): AppDriver {
        // Signs in through the server directly rather than the login screen; its token and
        // rcImToken are the values the app keeps after a login.
        val login = TestServer.signIn("13800000003")
        BaseManager.token = login.get("token").asString
        BaseManager.userRongYunToken = login.get("rcImToken").asString
        // All of these are set before start(), so the app launches with them; with them set, the
        // first test expects BusinessMainActivity on top.
        BaseManager.isGuideFlag = true
        // as the guide's user page saved it at his last session on this device
        BaseManager.isGuideRealtimeFlag = serverUser().get("guideRealtimeFlag").asBoolean
        return AppDriver(permissionsAllowed = true).start()
    }

    /**
     * Substring match over every text on screen; when it fails, the message lists those texts.
     */
    private fun AppDriver.shows(text: String) = assertTrue("$text in ${texts()}", texts().any { it.contains(text) })

    /**
     * The guide's five sofas. Their order here does not matter, because firstOf() goes by screen
     * order.
     */
    private val sofas = arrayOf("头层牛皮沙发", "电动功能沙发", "云朵三人布艺沙发", "米白双人布艺沙发", "复古皮质单椅")

    /**
     * Returns the first on-screen text that equals one of the names, so the result follows the
     * list's display order; first() throws when none shows.
     */
    private fun AppDriver.firstOf(vararg names: String) = texts().first { it in names }

    /**
     * Asserts the exact class of the top activity and returns the driver, so calls can chain.
     */
    private fun AppDriver.on(cls: Class<*>) = apply { assertEquals(cls, top.javaClass) }

    /** What the server keeps for the signed-in guide (user/info). */
    private fun serverUser() = (URL(System.getProperty("app.server") + "api/business/user/info").openConnection().apply {
        // The base URL comes from the app.server system property; use closes the stream once the
        // data object has been read.
        setRequestProperty("App-Token", BaseManager.token)
    }).getInputStream().use { JsonParser.parseString(it.reader().readText()).asJsonObject.getAsJsonObject("data") }

    @Test
    fun theGuideGoesToTheShopperSideAndBackAndChecksTheVersion() {
        val app = guide().on(BusinessMainActivity::class.java)
        app.tap("nav_item_user").tap("my_item_version")
        // The version check answers with a toast, which toasts() reads.
        assertTrue(app.toasts().contains("已是最新版本"))
        // b_user_go_app_tv switches to the shopper side; the User tab's 商家入口 row switches back to
        // the merchant main.
        app.tap("b_user_go_app_tv").on(MainActivity::class.java)
        app.tap("nav_item_user").tapText("商家入口").on(BusinessMainActivity::class.java)
    }

    @Test
    fun goodsGoOffTheShelfAndBackOnAndTheListFollows() {
        val app = guide()
        // The item at position 1 is on the shelf, so it offers 下架.
        app.tapItem(1, "star_service_list").shows("下架")
        app.tap("goods_item_btn_shelf_fl").tapText("确定")
        app.tap("goods_select_info_tv").tapText("已下架")
        // Filtered to 已下架, exactly one distinct sofa name must show: the one just taken off.
        assertEquals(1, app.texts().filter { it in sofas }.distinct().size)
        app.tapItem(1, "star_service_list").shows("上架")
        // Putting it back on leaves the off-shelf filter empty, so it shows 暂无数据; the goods end as
        // they started.
        app.tap("goods_item_btn_shelf_fl").tapText("确定").shows("暂无数据")
    }

    @Test
    fun goodsSortByPriceBothWays() {
        val app = guide()
        app.tap("goods_select_time_tv").tapText("价格从高到低")
        // By the server's prices, highest first leads with 头层牛皮沙发 and lowest first leads with
        // 复古皮质单椅.
        assertEquals("头层牛皮沙发", app.firstOf(*sofas))
        app.tap("goods_select_time_tv").tapText("价格从低到高")
        assertEquals("复古皮质单椅", app.firstOf(*sofas))
    }

    @Test
    fun severalShopsOpenTheManagerAndOneShowsItsFooter() {
        val app = guide()
        // A guide with several shops gets a shop list; picking one opens ShopManagerActivity,
        // whose count row opens a web page and whose setting row opens ShopSettingActivity.
        app.tapText("店铺").tapText("栖居生活馆").on(ShopManagerActivity::class.java)
        app.tap("tv_shop_count").on(WebActivity::class.java)
        app.back().tap("tv_shop_setting").on(ShopSettingActivity::class.java)
        app.back().back().on(BusinessMainActivity::class.java)
        // Searching 栖居 narrows the list to that shop, whose footer row tv_shop_coupon opens the
        // coupon manager.
        app.type("search_bar", "栖居").tap("search_text")
        app.tap("tv_shop_coupon").on(CouponManagerActivity::class.java)
    }

    @Test
    fun takeLookCountsTheRecordsKeepsTheSwitchAndOpensTheChat() {
        val app = guide()
        app.tap("nav_item_take_look").shows("累计")
        app.shows("林小满")
        val switch = app.view("take_look_sw") as Switch
        // The switch must start as the server has it, and each tap must store the new value there.
        // Toggling twice checks both directions.
        assertEquals(serverUser().get("guideRealtimeFlag").asBoolean, switch.isChecked)
        app.tap("take_look_sw")
        assertEquals(switch.isChecked, serverUser().get("guideRealtimeFlag").asBoolean)
        // The second tap also returns the flag to its value from before the test.
        app.tap("take_look_sw")
        assertEquals(switch.isChecked, serverUser().get("guideRealtimeFlag").asBoolean)
        app.tapText("发消息").on(RongChatActivity::class.java)
    }

    @Test
    fun logoutGoesBackToTheShopperMain() {
        val app = guide()
        // Logging out needs a confirmation, lands on the shopper main and leaves no token in
        // BaseManager.
        app.tap("nav_item_user").tap("my_item_login_out_tv").tapText("确定").on(MainActivity::class.java)
        assertFalse(BaseManager.hasToken())
    }

    @Test
    fun hotGoodsAreSetUpToTheLimitAndAShopWithoutPermissionGetsTheApplyPage() {
        val app = guide()
        // 木语沙发馆 has hot-goods permission, so its marketing row opens HotMoneyActivity; 栖居生活馆 has
        // none and gets WebActivity at the end.
        app.tapText("店铺").tapText("木语沙发馆").tap("tv_shop_push").on(MarketingActivity::class.java)
        app.tap("marketingHotRL").on(HotMoneyActivity::class.java)
        // toasts() is called here only to take the toasts shown so far, so the next check sees
        // only new ones.
        app.tapText("其他商品").toasts()
        app.tapText("设为爆款").tapText("确定")
        assertTrue(app.toasts().contains("设置爆款成功！"))
        app.pauseForToast().tapText("设为爆款").tapText("确定")
        app.pauseForToast().tapText("设为爆款").tapText("确定")
        // The server refuses past a limit of 3. After one cancel, the marketing page counts 2, so
        // three were set when the limit was hit.
        assertTrue(app.toasts().any { it.contains("at most 3") })
        app.pauseForToast().tapText("取消爆款").tapText("确定")
        assertTrue(app.toasts().contains("取消爆款成功！"))
        app.back().on(MarketingActivity::class.java).shows("已设置2个商品")
        app.back().back().tapText("栖居生活馆").tap("tv_shop_push").tap("marketingHotRL").on(WebActivity::class.java)
    }

    @Test
    fun shopSettingsCheckTheNameAndSaveTheDescription() {
        val app = guide()
        app.tapText("店铺").tapText("木语沙发馆").tap("tv_shop_setting")
        // An empty name must be refused on the client with 请输入店铺名称, before anything is saved.
        app.type("shop_setting_name_et", "").tap("shop_setting_save_tv")
        assertTrue(app.toasts().contains("请输入店铺名称"))
        app.pauseForToast().type("shop_setting_name_et", "木语沙发馆").type("shop_setting_desc_et", "意式真皮沙发").tap("shop_setting_save_tv")
        assertTrue(app.toasts().contains("保存成功"))
        // Saving returns to ShopManagerActivity by itself. The new description then shows in the
        // shop tab once a tab switch reloads it.
        app.on(ShopManagerActivity::class.java).back().on(BusinessMainActivity::class.java)
        app.tapText("商品").tapText("店铺").shows("意式真皮沙发")
    }
}
