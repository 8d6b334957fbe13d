package com.ralbetra.shop.ui

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.ralbetra.park.business.ui.home.BusinessMainActivity
import com.ralbetra.park.business.ui.shop.GoodsManagerActivity
import com.ralbetra.park.business.ui.video.MediaGalleryActivity
import com.ralbetra.park.foundation.data.source.remote.NetWork
import com.ralbetra.park.foundation.util.BaseManager
import com.ralbetra.shop.R
import com.ralbetra.shop.robo.AppDriver
import com.ralbetra.shop.robo.TestServer
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.awt.image.BufferedImage
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import javax.imageio.ImageIO

/**
 * The guide 13800000003 adds and edits goods in the shop 眠境睡眠中心 (the VR tab's goods, shop switched on its
 * wheel), with photos picked from the album and uploaded through the OSS SDK to the stand-in server.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class GoodsEditTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun server() {
            TestServer.start()
        }
    }

    @Before
    fun setUp() {
        BaseManager.clearUserData()
    }

    @After
    fun tearDown() {
        System.clearProperty("media")
        BaseManager.clearUserData()
        NetWork.setInstance(null)
    }

    /** Solid JPEG pictures in the album, one per colour, in that order. */
    private fun album(vararg rgb: Int): List<File> = rgb.map { c ->
        File.createTempFile("album", ".jpg").also { f ->
            val img = BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB)
            for (x in 0 until 32) for (y in 0 until 32) img.setRGB(x, y, c)
            ImageIO.write(img, "jpg", f)
            f.deleteOnExit()
        }
    }.also { files -> System.setProperty("media", files.joinToString(",")) }

    /** The guide on the VR tab, with the goods of 眠境睡眠中心 listed. */
    private fun guideInBedShop(): AppDriver {
        val login = TestServer.signIn("13800000003")
        BaseManager.token = login.get("token").asString
        BaseManager.userRongYunToken = login.get("rcImToken").asString
        BaseManager.isGuideFlag = true
        val app = AppDriver(permissionsAllowed = true).start()
        app.tap("goods_shop_switch_tv").drag("popup_shop", -300).tap("popup_address_sure_tv")
        app.shows("眠境睡眠中心")
        return app
    }

    private fun AppDriver.shows(text: String) = apply { assertTrue("$text in ${texts()}", texts().any { it.contains(text) }) }

    private fun AppDriver.on(cls: Class<*>) = apply { assertEquals(cls, top.javaClass) }

    private fun AppDriver.toasted(text: String) = apply { val t = toasts(); assertTrue("$text in $t", t.contains(text)) }

    /** Taps the view and expects the toast (the app shows a toast at most every 1.5 s). */
    private fun AppDriver.refused(idName: String, text: String) = apply { pauseForToast().tap(idName).toasted(text) }

    /** The category picker's first choice, confirmed on its (label-less) submit button at the bar's right. */
    private fun AppDriver.pickFirstCategory() = tap("rl_classify").tapAt(664f, 70f)

    /** The goods of 眠境睡眠中心 as the server lists them to the guide, by name. */
    private fun serverGoods(name: String): JsonObject {
        val c = URL(System.getProperty("app.server") + "api/business/vr/goods/list").openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.setRequestProperty("Content-Type", "application/json")
        c.setRequestProperty("App-Token", BaseManager.token)
        c.outputStream.use { it.write("""{"pageNo":1,"pageSize":50,"shopUniqueId":"S1003","name":"$name"}""".toByteArray()) }
        val list = c.inputStream.use { JsonParser.parseString(it.reader().readText()) }.asJsonObject
            .getAsJsonObject("data").getAsJsonArray("list")
        assertEquals(1, list.size())
        return list[0].asJsonObject
    }

    /** The view with the id inside [root] that is on the screen (a pager keeps its neighbour pages laid out beside it). */
    private fun onScreen(root: android.view.View, id: Int): android.view.View {
        fun walk(v: android.view.View): List<android.view.View> =
            listOf(v) + ((v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).flatMap { walk(g.getChildAt(it)) } } ?: emptyList())
        return walk(root).first { it.id == id && it.isShown && it.getGlobalVisibleRect(android.graphics.Rect()) }
    }

    private fun photoCell(app: AppDriver, position: Int) =
        app.top.findViewById<RecyclerView>(R.id.rv_photo).findViewHolderForAdapterPosition(position)!!.itemView

    @Test
    fun addGoodsWithTwoPhotosDraggedIntoNewOrderAndPutOnline() {
        val (red, green) = album(0xC84040, 0x40C840)
        val app = guideInBedShop().tap("goods_add_tv").on(GoodsManagerActivity::class.java)
        app.type("et_goodsname_value", "藤编床头柜").pickFirstCategory().type("et_price_value", "1280")
        // picked again: 可定制 taken back, 包邮 instead
        app.tap("iv_style_entry").tapText("可定制").tap("popup_address_sure_tv")
        app.tap("iv_style_entry").tapText("可定制").tapText("包邮").tap("popup_address_sure_tv")
        app.tapText("+").tapItem(2).tapItem(3).tapText("Done").toasted("图片上传成功！")
        // a long press on the first photo drags it past the second
        val first = photoCell(app, 0)
        val at = IntArray(2).also { first.getLocationInWindow(it) }
        app.holdAndDrag(at[0] + first.width / 2f, at[1] + first.height / 2f, first.width * 1.3f, 0f)
        app.tap("btn_save_and_upload").on(BusinessMainActivity::class.java).shows("藤编床头柜")

        val goods = serverGoods("藤编床头柜")
        assertEquals(40, goods.get("tagStatus").asInt)
        assertEquals("包邮", goods.get("labelText").asString)
        val urls = goods.getAsJsonArray("imgUrlList").map { it.asString }
        assertEquals(2, urls.size)
        assertArrayEquals(green.readBytes(), URL(urls[0]).readBytes())
        assertArrayEquals(red.readBytes(), URL(urls[1]).readBytes())

        // the newest goods heads the list: taken off the shelf there (the shopper's lists stay as seeded)
        app.tapItem(1, "star_service_list").tap("goods_item_btn_shelf_fl").tapText("确定")
        assertEquals(35, serverGoods("藤编床头柜").get("tagStatus").asInt)
    }

    @Test
    fun editGoodsLoadsTheStoredGoodsAndTheListShowsTheChange() {
        val app = guideInBedShop()
        app.type("search_bar", "乳胶床垫").tap("search_text")
        app.tapItem(1, "star_service_list").tap("goods_item_btn_edit_fl").on(GoodsManagerActivity::class.java)
        assertEquals("乳胶床垫", app.top.findViewById<TextView>(R.id.et_goodsname_value).text.toString())
        // off the shelf: 保存 and 保存并上架 are offered; 保存 keeps it off
        assertTrue(app.view("btn_save_left").isShown && app.view("btn_save_and_upload").isShown)
        app.type("et_goodsname_value", "天然乳胶床垫").tap("btn_save_left")
        app.on(BusinessMainActivity::class.java).shows("天然乳胶床垫")
        assertEquals(35, serverGoods("天然乳胶床垫").get("tagStatus").asInt)
    }

    @Test
    fun theEditorRefusesAMissingNameCategoryOrPriceAndKeepsToNinePhotos() {
        album(*IntArray(9) { 0x101010 * (it + 1) })
        val app = guideInBedShop().tap("goods_add_tv")
        app.refused("btn_save_left", "商品名称不能为空!")
        app.type("et_goodsname_value", "折叠床").refused("btn_save_left", "商品分类不能为空!")
        app.pickFirstCategory().type("et_discount_rate_value", "12").refused("btn_save_left", "折扣率输入值需在0.01到9.99之间!")
        app.type("et_discount_rate_value", "9").type("et_order_price_value", "200").refused("btn_save_left", "线下门店价不能为空!")
        app.tapText("+")
        for (row in 2..10) app.tapItem(row)
        app.pauseForToast().tapText("Done").toasted("图片上传成功！")
        assertEquals(10, app.top.findViewById<RecyclerView>(R.id.rv_photo).adapter!!.itemCount)
        // the add cell, at the end of the photo row
        app.pauseForToast()
        photoCell(app, 9).findViewById<android.view.View>(R.id.rl_add).performClick()
        app.settle().on(GoodsManagerActivity::class.java).toasted("最多只能上传9张图片！")
    }

    @Test
    fun theGalleryShowsTheEditorsVideoAndTheVrPagesGoodsPictures() {
        System.setProperty("media", File.createTempFile("clip", ".mp4").apply { writeBytes(ByteArray(4096) { it.toByte() }); deleteOnExit() }.path)
        val app = guideInBedShop().tap("goods_add_tv")
        app.tapText("+#2").tapItem(2).tapText("Done")
        // the compressed file's name is one of the code's hidden strings: it compresses onto the folder and fails
        app.toasted("视频压缩失败")
        app.pauseForToast().tapText("+#2").toasted("最多只能上传一个视频！")
        app.top.findViewById<RecyclerView>(R.id.rv_video).findViewHolderForAdapterPosition(0)!!.itemView
            .findViewById<android.view.View>(R.id.iv_photo).performClick()
        app.settle().on(MediaGalleryActivity::class.java).shows("1/1")
        app.back().back().on(BusinessMainActivity::class.java)

        app.type("search_bar", "儿童上下床").tap("search_text")
        // the goods' VR page opens with its sheet: the VR page first, the goods picture swiped to next
        app.tapItem(1, "star_service_list").tap("goods_item_btn_vr_fl").on(com.ralbetra.shop.web.WebActivity::class.java)
        app.shows("儿童上下床").shows("1/2")
        val pager = app.view("vrGoodsVP") as androidx.viewpager.widget.ViewPager
        pager.currentItem = 1
        app.settle()
        onScreen(pager, R.id.vrGoodsImageIV).performClick()
        app.settle().on(MediaGalleryActivity::class.java).shows("1/1")
        assertTrue(onScreen(app.view("mediaVP"), R.id.vrGoodsImageIV) is uk.co.senab.photoview.PhotoView)
    }
}
