/*
 * Runs the guide's coupon screens and the shopper's coupon list under Robolectric against the test
 * server. manager() signs the guide in over HTTP, starts the app on the merchant home and walks to
 * one shop's CouponManagerActivity. tapInRow and rowStatus find a coupon's row by its title among
 * the list's attached children. Coupons are claimed over HTTP with TestServer.takeCoupon. The scan
 * test feeds generated PNGs through the camera.image property, and the shopper's QR bitmap is
 * decoded back with ZXing.
 */
package com.ralbetra.shop.ui

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.MultiFormatReader
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeWriter
import com.ralbetra.lib.loadmore.LoadMoreRecyclerView
import com.ralbetra.park.business.R
import com.ralbetra.park.business.ui.coupon.CouponDetailsActivity
import com.ralbetra.park.business.ui.coupon.CouponEditActivity
import com.ralbetra.park.business.ui.coupon.CouponHistoryActivity
import com.ralbetra.park.business.ui.coupon.CouponInfoActivity
import com.ralbetra.park.business.ui.coupon.CouponListActivity
import com.ralbetra.park.business.ui.coupon.CouponManagerActivity
import com.ralbetra.park.business.ui.coupon.CouponRecordActivity
import com.ralbetra.park.business.ui.coupon.CouponScanActivity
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
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/**
 * Coupons against the stand-in server: the guide's manager, edit, info, records and scan (the guide 13800000003
 * has the shops 木语沙发馆, 栖居生活馆 and 眠境睡眠中心), and the shopper's own coupons. Each test works on its own
 * shop, coupon or shopper, so the order of the tests does not matter.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class CouponJobsTest {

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
        // Only the scan test sets camera.image; it is cleared so it does not carry over into a
        // later test.
        System.clearProperty("camera.image")
        BaseManager.clearUserData()
        NetWork.setInstance(null)
    }

    private fun AppDriver.shows(text: String) = assertTrue("$text in ${texts()}", texts().any { it.contains(text) })

    /**
     * Signs a shopper in over HTTP without the app, for tests that only need the token.
     */
    private fun token(mobile: String) = TestServer.signIn(mobile).get("token").asString

    /** The guide from the launcher to the coupon manager of one of the guide's shops. */
    private fun manager(shopName: String): AppDriver {
        // The guide's token, IM token and flag are stored before the start, so the app opens the
        // merchant home signed in.
        val login = TestServer.signIn("13800000003")
        BaseManager.token = login.get("token").asString
        BaseManager.userRongYunToken = login.get("rcImToken").asString
        BaseManager.isGuideFlag = true
        // The walk goes from the home's shop entry to the named shop, then to that shop's coupon
        // button.
        val app = AppDriver(permissionsAllowed = true).start().tapText("店铺").tapText(shopName).tap("tv_shop_coupon")
        assertEquals(CouponManagerActivity::class.java, app.top.javaClass)
        return app
    }

    /** Taps a button of the manager's row of the coupon named [name]. */
    private fun AppDriver.tapInRow(name: String, buttonId: Int): AppDriver {
        // Only the RecyclerView's attached children are searched, so the coupon's row must be laid
        // out. first throws NoSuchElementException when no row has the title.
        val list = top.findViewById<LoadMoreRecyclerView>(R.id.hotLoadMoreRecyclerView)
        val row = (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.coupon_manager_item_title_tv)?.text?.toString() == name }
        // The click goes to the row's own button, since every row has buttons with the same ids;
        // settle then lets the result show.
        row.findViewById<View>(buttonId).performClick()
        return settle()
    }

    /**
     * Reads the row's type text, which shows the coupon's state, for example 草稿 for a new draft.
     */
    private fun AppDriver.rowStatus(name: String): String {
        val list = top.findViewById<LoadMoreRecyclerView>(R.id.hotLoadMoreRecyclerView)
        return (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.coupon_manager_item_title_tv)?.text?.toString() == name }
            .findViewById<TextView>(R.id.coupon_manager_item_type_tv).text.toString()
    }

    /**
     * A shop coupon of 50 off a spend of 500, with 10 to claim. After saving, the test expects to
     * be back on the manager.
     */
    private fun AppDriver.newShopCoupon(name: String): AppDriver = tapText("新建优惠券")
        .type("coupon_edit_name_et", name).type("coupon_edit_money_et", "50").type("coupon_edit_need_money_et", "500")
        .type("coupon_edit_num_et", "10").tap("coupon_edit_btn")

    @Test
    fun theManagerPutsACouponOnlinePausesResumesMovesVoidsAndDeletes() {
        // A newly saved coupon starts as a draft.
        val app = manager("栖居生活馆").newShopCoupon("春季券")
        assertEquals("草稿", app.rowStatus("春季券"))
        // btn2 moves the state on, each time after a confirm: draft to online, online to paused,
        // then paused back to online.
        app.pauseForToast().tapInRow("春季券", R.id.coupon_manager_item_btn2_tv).tapText("确定")
        assertTrue(app.toasts().contains("上线成功"))
        assertEquals("已上线", app.rowStatus("春季券"))
        app.tapInRow("春季券", R.id.coupon_manager_item_btn2_tv).tapText("确定")
        assertEquals("暂停领取", app.rowStatus("春季券"))
        app.tapInRow("春季券", R.id.coupon_manager_item_btn2_tv).tapText("确定")
        assertEquals("已上线", app.rowStatus("春季券"))
        // tv_up moves the coupon up, so it must then come before an existing coupon of the same
        // shop.
        app.tapInRow("春季券", R.id.tv_up)
        app.shows("春季券")
        val names = app.texts()
        assertTrue(names.toString(), names.indexOf("春季券") < names.indexOf("茶几九折券"))
        // On an online coupon, btn1 takes it offline; on a draft it deletes the coupon, as the
        // second coupon below shows.
        app.tapInRow("春季券", R.id.coupon_manager_item_btn1_tv).tapText("确定")
        assertEquals("已下线", app.rowStatus("春季券"))

        // A second draft is made and deleted at once, and must leave the list.
        app.newShopCoupon("待删券").pauseForToast().tapInRow("待删券", R.id.coupon_manager_item_btn1_tv).tapText("确定")
        assertTrue(app.toasts().contains("删除成功"))
        assertFalse(app.texts().contains("待删券"))
    }

    @Test
    fun aGoodsCouponIsCreatedWithTheChecksOnItsInputThenEdited() {
        // Builds a goods coupon for one item picked from the goods list, checking the input
        // filters along the way.
        val app = manager("眠境睡眠中心").tapText("新建优惠券")
        assertEquals(CouponEditActivity::class.java, app.top.javaClass)
        app.type("coupon_edit_name_et", "床垫 特惠券").tap("coupon_edit_goods_rb").tapText("请选择商品").tapItem(1).tapText("确认")
        val goods = app.top.findViewById<TextView>(R.id.coupon_edit_goods_name_tv).text.toString()
        assertTrue(goods.isNotEmpty())
        app.tap("coupon_edit_discount_rb").type("coupon_edit_money_et_discount", "8.555").type("coupon_edit_need_money_et_discount", "2000")
        // a space is kept out of the name; the discount keeps two decimals
        assertEquals("床垫特惠券", app.top.findViewById<TextView>(R.id.coupon_edit_name_et).text.toString())
        // Typing 8.555 leaves 8.55, so the third decimal is dropped rather than rounded up.
        assertEquals("8.55", app.top.findViewById<TextView>(R.id.coupon_edit_money_et_discount).text.toString())
        // A quantity of 0 is refused: the editor stays open and a toast mentions quantity.
        app.type("coupon_edit_num_et", "0").tap("coupon_edit_btn")
        assertEquals(CouponEditActivity::class.java, app.top.javaClass)
        val refused = app.toasts()
        assertTrue(refused.toString(), refused.any { it.contains("quantity") })
        // With 15 and an end date confirmed in the picker, the save succeeds and returns to the
        // manager.
        app.pauseForToast().type("coupon_edit_num_et", "15").tap("coupon_edit_get_end_time_tv").tapText("确认").tap("coupon_edit_btn")
        assertTrue(app.toasts().contains("保存成功"))
        assertEquals(CouponManagerActivity::class.java, app.top.javaClass)
        app.shows("床垫特惠券")
        // The row labels a goods coupon with the name of the item picked earlier.
        app.shows("【商品专享券】$goods")
        assertEquals("草稿", app.rowStatus("床垫特惠券"))

        // btn3 opens the editor while the coupon is a draft, with the saved 15 filled in.
        app.tapInRow("床垫特惠券", R.id.coupon_manager_item_btn3_tv)
        assertEquals(CouponEditActivity::class.java, app.top.javaClass)
        app.shows("编辑优惠券")
        assertEquals("15", app.top.findViewById<TextView>(R.id.coupon_edit_num_et).text.toString())
        app.pauseForToast().type("coupon_edit_num_et", "16").tap("coupon_edit_btn")
        assertTrue(app.toasts().contains("保存成功"))
        app.tapInRow("床垫特惠券", R.id.coupon_manager_item_btn2_tv).tapText("确定")
        // Once btn2 has put the coupon online, btn3 opens the info screen instead.
        app.tapInRow("床垫特惠券", R.id.coupon_manager_item_btn3_tv)
        assertEquals(CouponInfoActivity::class.java, app.top.javaClass)
        // The info screen shows the edited total of 16, with none claimed.
        app.shows("16张，已领0张")
    }

    @Test
    fun theInfoShowsACouponsDetails() {
        val app = manager("木语沙发馆").tapInRow("沙发满减券", R.id.coupon_manager_item_btn3_tv)
        assertEquals(CouponInfoActivity::class.java, app.top.javaClass)
        // Each text must show somewhere on the info screen of the shop's existing coupon.
        for (text in listOf("店铺券", "木语沙发馆", "满减券", "沙发满减券", "500元", "满5000元可用", "全店沙发可用")) app.shows(text)
    }

    @Test
    fun aClaimedCouponIsFoundByThePhonesLastFourAndWrittenOff() {
        // A shopper claims coupon 1 over HTTP first, so the record list has a claim to find.
        TestServer.takeCoupon(token("13800000002"), 1)
        val app = manager("木语沙发馆").tapText("领取记录")
        assertEquals(CouponRecordActivity::class.java, app.top.javaClass)
        // A two-digit search is refused, since the search needs a phone's last four digits.
        app.pauseForToast().type("search_bar", "02").tapText("搜索")
        assertTrue(app.toasts().contains("请输入手机号后四位"))
        // Pulling the list down reloads it, and every claimant shows again.
        app.drag("hotWyPtrClassicFrameLayout", 600).shows("林小满")
        // The last four digits of the claiming mobile leave only that claimant in the list.
        app.type("search_bar", "0002").tapText("搜索")
        app.shows("周予安")
        assertFalse(app.texts().contains("林小满"))
        app.shows("未使用")
        // Writing the coupon off turns the record to used and removes its write-off button.
        app.pauseForToast().tapText("核销").tapText("确定")
        assertTrue(app.toasts().contains("核销成功"))
        app.shows("已使用")
        assertFalse(app.texts().contains("核销"))
    }

    @Test
    fun aScannedCouponCodeIsWrittenOffOnceAndAnImageWithoutACodeDecodesNothing() {
        // The shopper claims coupon 2; the returned code is the text of the QR image used below.
        val code = TestServer.takeCoupon(token("13800000001"), 2)
        // First the camera sees a pattern with no code, so no confirm dialog may open.
        System.setProperty("camera.image", image(null).path)
        val app = manager("栖居生活馆").tapText("扫码核销").settle()
        assertEquals(CouponScanActivity::class.java, app.top.javaClass)
        assertFalse(app.texts().contains("确认核销优惠券？"))

        // The same scan screen then sees the QR of the claimed code and asks to confirm.
        System.setProperty("camera.image", image(code).path)
        app.settle().shows("确认核销优惠券？")
        app.tapText("确定").shows("核销成功")
        // the same code again, after the preview restarts
        app.tapText("确定").settle().tapText("确定")
        // The second write-off of the same code must fail with the server's already used message.
        app.shows("核销失败")
        app.shows("already used")
    }

    @Test
    fun theShoppersCouponsHistoryAndDetailsWithTheQrCode() {
        // The shopper's token is stored before the start, so the app opens signed in with the
        // claimed coupon 4.
        val token = token("13800000001")
        val code = TestServer.takeCoupon(token, 4)
        BaseManager.token = token
        val app = AppDriver(permissionsAllowed = true).start()
        // the privacy notice shows on the device's first run
        if (runCatching { app.view("btn_agree") }.isSuccess) app.tap("btn_agree")
        app.tap("nav_item_user").tapText("我的优惠券")
        assertEquals(CouponListActivity::class.java, app.top.javaClass)
        app.shows("【店铺专享券】光屿灯饰")
        app.tapText("【店铺专享券】光屿灯饰")
        assertEquals(CouponDetailsActivity::class.java, app.top.javaClass)
        app.shows("光屿灯饰")
        app.shows("全店可用")
        // The details screen's QR drawable is decoded back, and it must carry the claimed code.
        val qr = app.top.findViewById<ImageView>(R.id.coupon_details_qr_code_iv).drawable as BitmapDrawable
        assertEquals(code, decode(qr.bitmap))
        app.back().tapText("历史记录")
        assertEquals(CouponHistoryActivity::class.java, app.top.javaClass)
        // History lists expired coupons; its used tab must not list the coupon that was only
        // claimed.
        app.shows("已过期")
        app.tapText("已使用")
        assertFalse(app.texts().contains("【店铺专享券】光屿灯饰"))
    }

    private fun decode(bitmap: Bitmap): String {
        // getPixels fills the ARGB ints row by row, the layout RGBLuminanceSource takes. decode
        // throws NotFoundException when the image holds no code.
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val source = RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
        return MultiFormatReader().decode(BinaryBitmap(HybridBinarizer(source))).text
    }

    /** A PNG showing a QR code of the text, or (null) a pattern with no code. */
    private fun image(text: String?): File {
        // 300×300 pixels. A QR matrix is drawn black on white. With no text, 30-pixel squares
        // alternate between 0x3366cc and white: (0,0) gives 0+0, which is even and so coloured,
        // and (30,0) gives 1, which is white.
        val img = BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB)
        val m = text?.let { QRCodeWriter().encode(it, BarcodeFormat.QR_CODE, 300, 300) }
        for (y in 0 until 300) for (x in 0 until 300) {
            img.setRGB(x, y, if (m != null) (if (m.get(x, y)) 0 else 0xffffff) else if ((x / 30 + y / 30) % 2 == 0) 0x3366cc else 0xffffff)
        }
        // Each call writes a new temp file, which is deleted when the JVM exits.
        return File.createTempFile("camera", ".png").also { ImageIO.write(img, "png", it); it.deleteOnExit() }
    }
}
