/*
 * Starts the app from its launcher under Robolectric against the test server and checks where the
 * splash leads: to the shopper's MainActivity, or to BusinessMainActivity for a signed-in guide.
 * Before the start, a test chooses the path by setting the app.location property, a token or the
 * guide flag. tearDown clears the property, the user data and the location, and sets the network
 * instance to null.
 */
package com.ralbetra.shop.ui

import com.ralbetra.park.business.ui.home.BusinessMainActivity
import com.ralbetra.park.foundation.data.source.remote.NetWork
import com.ralbetra.park.foundation.util.BaseManager
import com.ralbetra.park.foundation.wedget.FixEventRefreshLayout
import com.ralbetra.shop.robo.AppDriver
import com.ralbetra.shop.robo.TestServer
import com.ralbetra.shop.ui.home.MainActivity
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The app from its launcher, against the stand-in server: the splash, then the shopper's or the merchant's home.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppStartTest {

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
        System.clearProperty("app.location")
        BaseManager.clearUserData()
        BaseManager.userLocation = null
        NetWork.setInstance(null)
    }

    /**
     * Starts with no permissions allowed before and accepts the privacy notice.
     */
    private fun startToHome(): AppDriver = AppDriver().start().tap("btn_agree")

    private fun AppDriver.shows(text: String) = assertTrue("$text in ${texts()}", texts().any { it.contains(text) })

    @Test
    fun theStartReachesTheHomeWithTheCitysGoods() {
        // The value gives latitude, longitude and city name, separated by commas.
        System.setProperty("app.location", "31.2304,121.4737,上海")
        val app = AppDriver(permissionsAllowed = true).start()
        assertEquals(MainActivity::class.java, app.top.javaClass)
        app.shows("沙发")
        app.shows("木语沙发馆")
        // At least one analytics event must have reached the server by the time the home shows.
        assertTrue(TestServer.buryEvents() > 0)
        // signed out, the goods favourites' pull-down ends
        app.tap("nav_item_collection")
        // The favourites tab, opened while signed out, must not be left refreshing.
        assertFalse((app.view("collection_refresh") as FixEventRefreshLayout).isRefreshing)
    }

    @Test
    fun eachTabLoadsItsFirstPage() {
        // The token comes from a sign-in over HTTP, so the app starts already signed in and skips
        // the sign-in screens.
        BaseManager.token = TestServer.signIn("13800000001").get("token").asString
        val app = startToHome()
        app.tap("nav_item_classify").shows("布艺沙发")
        app.tap("nav_item_collection").shows("商品")
        app.tap("nav_item_user").shows("林小满")
        assertEquals(MainActivity::class.java, app.top.javaClass)
        app.tap("nav_item_home").shows("木语沙发馆")
    }

    @Test
    fun agreeingToTheLocationLocatesTheHomeInTheCity() {
        System.setProperty("app.location", "39.9042,116.4074,北京")
        // allowsWhenAsked allows the permissions when the app asks for them, here after the notice
        // is accepted.
        val app = AppDriver(allowsWhenAsked = true).start().tap("btn_agree")
        assertEquals(MainActivity::class.java, app.top.javaClass)
        // The location must be stored on the app's side once it has been allowed.
        assertTrue(BaseManager.hasUserLocation)
        // With another city chosen before, the home asks to switch to the located one: the person agrees.
        if (app.texts().contains("是否切换城市到北京")) app.tapText("确定")
        app.shows("北京")
        app.shows("光屿灯饰")
    }

    @Test
    fun refusingTheLocationIsNotAskedAndNotLocated() {
        System.setProperty("app.location", "39.9042,116.4074,北京")
        val app = AppDriver(allowsWhenAsked = true).start()
        val splash = app.top
        app.tap("btn_not_agree")
        // Refusing the notice must mean that the splash never asked for any permission.
        assertNull(shadowOf(splash).lastRequestedPermission)
        assertFalse(BaseManager.hasUserLocation)
        app.shows("木语沙发馆")
    }

    @Test
    fun withoutALocationTheHomeStillLoads() {
        val app = startToHome()
        assertEquals(MainActivity::class.java, app.top.javaClass)
        assertFalse(BaseManager.hasUserLocation)
        app.shows("木语沙发馆")
    }

    @Test
    fun aFailedCityListStillLeavesTheSplash() {
        // Port 1 on localhost normally refuses connections, so the splash's requests fail; the
        // start must still reach MainActivity.
        NetWork.getInstance("http://127.0.0.1:1/", true)
        val app = startToHome()
        assertEquals(MainActivity::class.java, app.top.javaClass)
    }

    @Test
    fun aSignedInGuideGoesToTheMerchantHome() {
        val login = TestServer.signIn("13800000003")
        BaseManager.token = login.get("token").asString
        BaseManager.userRongYunToken = login.get("rcImToken").asString
        // The guide flag, together with the token and IM token from the sign-in answer, makes the
        // start open the merchant home.
        BaseManager.isGuideFlag = true
        val app = AppDriver(permissionsAllowed = true).start()
        assertEquals(BusinessMainActivity::class.java, app.top.javaClass)
        app.shows("木语沙发馆")
        for (tab in listOf("nav_item_msg", "nav_item_take_look", "nav_item_user", "nav_item_vr")) {
            app.tap(tab)
            // The tab's id is the failure message, so it names any tab that leaves
            // BusinessMainActivity.
            assertEquals(tab, BusinessMainActivity::class.java, app.top.javaClass)
        }
    }
}
