/*
 * Drives the shopper side, signed out. Before each test, user data and search history are cleared
 * and the app.location property is set; home() then starts the app and accepts the privacy notice
 * if it shows. The home's landing links are reached by coordinates from linkX and LINKS_Y, not by
 * text. The tests cover the waterfall's paging and refresh, the coupon float's WebActivity with
 * its link and camera rules, search with history and hot words, the filter drawer, a failed
 * request's toast, and category, style, brand and mall lists. Teardown clears the property, user
 * data, the stored location and the NetWork instance.
 */
package com.ralbetra.shop.ui

import android.content.Context
import android.hardware.SensorManager
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.PermissionRequest
import android.webkit.WebView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.example.administrator.gyroscopeimagedemo.utils.GyroscopeObserver
import com.ralbetra.lib.loadmore.HeaderAndFooterRecyclerViewAdapter
import com.ralbetra.park.foundation.data.source.remote.NetWork
import com.ralbetra.park.foundation.util.BaseManager
import com.ralbetra.shop.robo.AppDriver
import com.ralbetra.shop.robo.TestServer
import com.ralbetra.shop.ui.classify.BrandActivity
import com.ralbetra.shop.ui.classify.MallActivity
import com.ralbetra.shop.ui.classify.MoreShopActivity
import com.ralbetra.shop.ui.classify.NewListClassifyActivity
import com.ralbetra.shop.ui.home.ClassifyActivity
import com.ralbetra.shop.ui.search.SearchActivity
import com.ralbetra.shop.web.WebActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The shopper's browsing from the home: the waterfall, search, goods by category, brands and malls, and the pages
 * they open, against the stand-in server.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class ShopperBrowseTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun server() {
            TestServer.start()
        }

        // the home's landing links (the stand-in's first module row): 品牌馆, 逛商场, 布艺沙发, 现代简约, 更多分类
        const val LINKS_Y = 1030f
        /**
         * The centres are 144 apart, starting at 72: linkX(0) = 72 for 品牌馆, linkX(2) = 360 for
         * 布艺沙发 and linkX(4) = 648 for 更多分类.
         */
        fun linkX(n: Int) = 72f + 144f * n
    }

    @Before
    fun signedOut() {
        BaseManager.clearUserData()
        // Nulled here so the history assertion in the search test starts from nothing.
        BaseManager.userSearchHistory = null
        // The malls test shows distances from this position, and withoutALocationNoMallIsNear
        // clears it to get none.
        System.setProperty("app.location", "31.2304,121.4737,上海")
    }

    @After
    fun tearDown() {
        System.clearProperty("app.location")
        BaseManager.clearUserData()
        // Cleared together with the property, so the next test starts without a stored location.
        BaseManager.userLocation = null
        NetWork.setInstance(null)
    }

    /** The home, past the privacy notice where it shows. */
    private fun home(): AppDriver = AppDriver(permissionsAllowed = true).start().apply {
        // view() throws when btn_agree is absent, so runCatching turns the lookup into a presence
        // check.
        if (runCatching { view("btn_agree") }.isSuccess) tap("btn_agree")
    }

    private fun AppDriver.shows(text: String) = apply { assertTrue("$text in ${texts()}", texts().any { it.contains(text) }) }

    private fun AppDriver.on(screen: Class<*>) = apply { assertEquals(screen, top.javaClass) }

    @Test
    fun theHomeWaterfallPagesToTheLastAndACardOpensItsPage() {
        val app = home()
        // scrolling to the footer loads page 2, the last one
        app.tapText("没有更多了").shows("新中式茶几")
        app.tapText("新中式茶几").on(WebActivity::class.java)
    }

    @Test
    fun aPullToRefreshShowsTheWaterfallAsTheServerHasItNow() {
        val app = home()
        // on the second page; the first back goes back over the page's javascript: calls
        app.tapText("儿童上下床").on(WebActivity::class.java).back().back()
        // A guide's token lets the test take one of S1003's goods off the shelf on the server; the
        // finally block puts it back for the other tests.
        val guide = TestServer.signIn("13800000003").get("token").asString
        TestServer.shelf(guide, "S1003", 113, false)
        try {
            // iv_top returns the waterfall to its top, where dragging the refresh layout down by
            // 600 starts a pull-to-refresh.
            app.tap("iv_top").drag("newFixEventRefreshLayout", 600)
            // tapText fails when the text is not on screen, so a failure means the refreshed
            // waterfall dropped the good.
            assertTrue(runCatching { app.tapText("儿童上下床") }.isFailure)
        } finally {
            TestServer.shelf(guide, "S1003", 113, true)
        }
    }

    @Test
    fun theActivityFloatOpensItsLink() {
        val app = home()
        app.tap("goCouponFL").on(WebActivity::class.java)
        // The URL extra is the address the float opened.
        assertTrue(app.top.intent.getStringExtra("URL")!!.contains("/c/#/activity/coupon?"))
    }

    @Test
    fun anotherSitesLinkOpensOutsideThePageAndOnlyThePagesSiteGetsTheCamera() {
        val app = home().tap("goCouponFL").on(WebActivity::class.java)
        // Depth-first search of the view tree for the first WebView.
        fun View.web(): WebView? = this as? WebView ?: (this as? ViewGroup)?.children?.firstNotNullOfOrNull { it.web() }
        val web = app.top.window.decorView.web()!!
        val page = shadowOf(web).lastLoadedUrl
        // This is the loaded page with only a different hash route, which the client must load in
        // place.
        val samePage = page.substringBefore("#") + "#/activity/rules"
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, samePage)
        assertEquals(samePage, shadowOf(web).lastLoadedUrl)
        // A link to another site must not load in the WebView. An activity is started with that
        // URL as its data instead.
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "https://elsewhere.example/offer")
        assertEquals(samePage, shadowOf(web).lastLoadedUrl)
        assertEquals("https://elsewhere.example/offer", shadowOf(app.top).nextStartedActivity.dataString)
        // a page that got to another site anyway, then shared: that site is still not the page's
        web.loadUrl("https://elsewhere.example/offer")
        // Shares from the bar's right icon and backs out of the share UI, leaving the WebView
        // showing the other site.
        app.tap("publicview_bar_iv_right").back()
        val granted = mutableListOf<String>()
        // Builds a camera request for the given origin. grant() records the origin and deny() does
        // nothing, so granted lists only the origins the chrome client allowed.
        fun ask(origin: String) = shadowOf(web).webChromeClient.onPermissionRequest(object : PermissionRequest() {
            override fun getOrigin(): Uri = Uri.parse(origin)
            override fun getResources(): Array<String> = arrayOf(RESOURCE_VIDEO_CAPTURE)
            override fun grant(resources: Array<out String>?) { granted.add(origin) }
            override fun deny() {}
        })
        ask("https://elsewhere.example/")
        ask(page.substringBefore("/c/"))
        // Only the page's own origin (the loaded URL up to /c/) gets the camera. The other site is
        // refused even while the WebView shows it.
        assertEquals(listOf(page.substringBefore("/c/")), granted)
    }

    @Test
    fun searchShowsResultsKeepsTheHistoryAndAnEmptyState() {
        val app = home().tap("home_search").on(SearchActivity::class.java).shows("沙发")
        app.type("search_bar", "布艺").shows("云朵三人布艺沙发")
        app.tap("search_text").shows("北欧转角沙发")
        app.tap("search_data_bar").type("search_bar", "无此商品xyz")
        app.tap("search_text").shows("没有")
        app.back()
        // History keeps the newest first, joined by commas: 无此商品xyz, then 布艺.
        assertEquals("无此商品xyz,布艺", BaseManager.userSearchHistory)
        // the server counted the searches: the hot words now lead with them
        val again = home().tap("home_search")
        // indexOf gives -1 when 布艺 is missing; the range 0 until the index of 餐桌 rejects that as
        // well as any place after 餐桌.
        assertTrue(again.texts().indexOf("布艺") in 0 until again.texts().indexOf("餐桌"))
    }

    @Test
    fun theFilterDrawerNarrowsTheResultsBySceneAndPrice() {
        val app = home().tap("home_search").type("search_bar", "沙发").tap("search_text").shows("北欧转角沙发")
        // Picks the scene at position 2 in rv_scene and the first price band; tv_close applies
        // them and closes the drawer.
        app.tap("tv_shaixuan").tapItem(2, "rv_scene").tap("tv_price_1").tap("tv_close")
        app.shows("懒人躺椅")
        assertFalse(app.texts().contains("复古皮质单椅"))
        assertFalse(app.texts().contains("圆形岩板茶几"))
    }

    @Test
    fun aFailedRequestIsShownAsAToast() {
        val app = home()
        val city = BaseManager.userCityCode
        // A city code the server does not know makes the search page's request fail, and the error
        // must reach a toast. The finally block restores the code.
        BaseManager.userCityCode = "999"
        try {
            app.tap("home_search").on(SearchActivity::class.java)
            val toasts = app.toasts()
            assertTrue(toasts.toString(), toasts.any { it.contains("unknown city") })
        } finally {
            BaseManager.userCityCode = city
        }
    }

    @Test
    fun aCategoryLinkListsItsGoodsAndMoreOpensTheClassify() {
        val app = home().tapAt(linkX(2), LINKS_Y).on(NewListClassifyActivity::class.java)
        app.shows("北欧转角沙发")
        assertFalse(app.texts().any { it.contains("头层牛皮沙发") })
        // the list's tilting pictures follow the gyroscope only while the list shows
        val sensors = shadowOf(app.top.getSystemService(Context.SENSOR_SERVICE) as SensorManager)
        assertTrue(sensors.hasListener(GyroscopeObserver.getInstance()))
        app.back()
        // Leaving the list must unregister the observer from the SensorManager.
        assertFalse(sensors.hasListener(GyroscopeObserver.getInstance()))
        // 更多分类 opens ClassifyActivity.
        app.tapAt(linkX(4), LINKS_Y).on(ClassifyActivity::class.java).shows("布艺沙发")
    }

    @Test
    fun aStylesGoodsPageOnWhereTheyAreAndANewOrderOrFilterStartsAtTheFirstPage() {
        // 现代简约: 14 goods on the shelf, 10 a page
        val app = home().tapAt(linkX(3), LINKS_Y).on(NewListClassifyActivity::class.java)
        val list = app.view("rv_all") as RecyclerView
        // Counts the items of the adapter inside the header-and-footer wrapper, so header and
        // footer are not counted.
        fun goods() = (list.adapter as HeaderAndFooterRecyclerViewAdapter).innerAdapter.itemCount
        // Scrolling 3000 down goes past the last row and loads the next page.
        fun toTheEnd() = app.apply { list.scrollBy(0, 3000) }.settle()
        assertEquals(10, goods())
        toTheEnd()
        // 10 became 14, so page two added the last 4.
        assertEquals(14, goods())
        // Each span's first visible position is past 0, so the new page was appended and the list
        // kept its scroll.
        assertTrue((list.layoutManager as StaggeredGridLayoutManager).findFirstVisibleItemPositions(null).min() > 0)
        app.tapText("距离最近")
        // A new order reloads from page 1, back to 10 goods.
        assertEquals(10, goods())
        // Applying the filter from the end of the list likewise reloads from page 1.
        toTheEnd().tap("iv_filter").tap("tv_query")
        assertEquals(10, goods())
    }

    @Test
    fun aBrandWithTwoShopsListsThemAndAShopOpensItsPage() {
        val app = home().tapAt(linkX(0), LINKS_Y).on(BrandActivity::class.java).shows("方桌记")
        app.tapText("床具").shows("眠境")
        // The 床具 category replaces the first category's brands.
        assertFalse(app.texts().contains("方桌记"))
        // the host's WebView keeps the page's javascript: calls in its history: the first back goes back over them
        app.tapText("眠境").on(WebActivity::class.java).back().back()
        // 木语 under 沙发 has two shops, so it opens MoreShopActivity listing both instead of a shop
        // page.
        app.tapText("沙发").tapText("木语").on(MoreShopActivity::class.java).shows("木语沙发馆").shows("木语沙发浦东店")
        app.tapText("木语沙发浦东店").on(WebActivity::class.java)
    }

    @Test
    fun mallsNearTheLocationOpenTheirPage() {
        // 1.84km is the distance shown for the nearest mall from the position set in app.location.
        val app = home().tapAt(linkX(1), LINKS_Y).on(MallActivity::class.java).shows("静安家居广场").shows("1.84km")
        app.tapText("浦东家居中心").on(WebActivity::class.java)
    }

    @Test
    fun withoutALocationNoMallIsNear() {
        // Without the property the mall list is empty.
        System.clearProperty("app.location")
        home().tapAt(linkX(1), LINKS_Y).on(MallActivity::class.java).shows("附近没有商场")
    }
}
