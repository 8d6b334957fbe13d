/*
 * Exercises the guide's poster screen under Robolectric with native graphics, so posters are
 * really drawn before they are saved. asGuide() signs in on the test server, seeds BaseManager and
 * starts the app, and cardPoster() then walks from the Me tab to the calling card's poster maker.
 * A save is checked three ways: by its toast, by files with the HaiLi_img_ prefix in the HaiLi
 * directory, and by the media-scan broadcast. With the storage permission denied, nothing may be
 * saved, and each tab set is checked per poster type.
 */
package com.ralbetra.shop.ui

import android.Manifest
import com.ralbetra.park.business.ui.poster.PosterActivity
import com.ralbetra.park.foundation.data.source.remote.NetWork
import com.ralbetra.park.foundation.util.BaseManager
import com.ralbetra.park.publicview.utils.FileUtils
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The guide's posters: the calling card from the Me tab, a goods poster from the VR goods menu, saving and sharing.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class PosterTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun server() {
            TestServer.start()
        }
    }

    @After
    fun tearDown() {
        BaseManager.clearUserData()
        NetWork.setInstance(null)
    }

    /**
     * Every test here passes true; the permission test denies storage afterwards through the
     * shadow application instead.
     */
    private fun asGuide(permissionsAllowed: Boolean): AppDriver {
        val login = TestServer.signIn("13800000003")
        BaseManager.token = login.get("token").asString
        BaseManager.userRongYunToken = login.get("rcImToken").asString
        BaseManager.isGuideFlag = true
        return AppDriver(permissionsAllowed = permissionsAllowed).start()
    }

    /**
     * Goes from the Me tab's 我的名片 to the poster maker and returns the driver on PosterActivity.
     */
    private fun AppDriver.cardPoster() = tap("nav_item_user").tapText("我的名片").tap("share_make_tv")

    private fun AppDriver.shows(text: String) = assertTrue("$text in ${texts()}", texts().any { it.contains(text) })

    private fun AppDriver.showsNot(text: String) = assertFalse("$text in ${texts()}", texts().any { it.contains(text) })

    /**
     * Only files with the HaiLi_img_ prefix count, so other files in the directory do not affect
     * the counts; orEmpty() turns a null listing from a missing directory into an empty list.
     */
    private fun savedPosters() = FileUtils.getDirectory("HaiLi").listFiles().orEmpty().filter { it.name.startsWith("HaiLi_img_") }

    @Test
    fun theGuidesCardIsSavedToTheGallery() {
        val app = asGuide(permissionsAllowed = true).cardPoster()
        assertEquals(PosterActivity::class.java, app.top.javaClass)
        app.shows("陈导购-[木语沙发馆]这是我的名片，请惠存～")
        app.tapText("单图海报").shows("[静安家居广场]木语沙发馆")
        // Takes the toasts shown so far, so that the next toasts() holds exactly what saving
        // produced.
        app.toasts()
        app.tapText("保存图片").settle()
        assertEquals(listOf("图片保存成功！"), app.toasts())
        assertEquals(1, savedPosters().size)
        // Saving must also broadcast MEDIA_SCANNER_SCAN_FILE so the gallery indexes the picture;
        // the last such broadcast must carry a file: URI.
        val scan = shadowOf(RuntimeEnvironment.getApplication()).broadcastIntents.last { it.action == "android.intent.action.MEDIA_SCANNER_SCAN_FILE" }
        assertEquals("file", scan.data?.scheme)
    }

    @Test
    fun withoutTheStoragePermissionNothingIsSaved() {
        val app = asGuide(permissionsAllowed = true)
        // Denied after start, so the app is already running but the save step finds no write
        // permission.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        app.cardPoster().tapText("单图海报")
        app.toasts()
        app.tapText("保存图片")
        assertEquals(listOf("您没有授权相关权限，请在设置中打开授权"), app.toasts())
        assertTrue(savedPosters().isEmpty())
    }

    @Test
    fun aGoodsPosterIsSharedThroughWeChatWhichIsNotInstalled() {
        val app = asGuide(permissionsAllowed = true).tap("nav_item_vr").tapItem(1)
            .tap("goods_item_btn_share_fl").tap("share_make_tv")
        assertEquals(PosterActivity::class.java, app.top.javaClass)
        app.tapText("单图海报").shows("电动功能沙发")
        app.toasts()
        app.tap("share_wei_xin_tv").tap("screenShotWechatTV")
        // Robolectric's package manager has no WeChat installed, so sharing stops at this toast.
        assertEquals(listOf("请安装微信应用"), app.toasts())
    }

    @Test
    fun eachPosterTypeShowsItsOwnTabsAndOptions() {
        val card = asGuide(permissionsAllowed = true).cardPoster()
        // The card poster has no multi-image tab, and the avatar appears only after 我的头像 is
        // chosen.
        card.showsNot("多图海报")
        card.tapText("单图海报").showsNot("+我的头像")
        card.tapText("我的头像").shows("+我的头像")
        // Sharing to WeChat offers 朋友圈 but no 生成海报.
        card.tap("share_wei_xin_tv").shows("朋友圈")
        card.showsNot("生成海报")
        // Two backs leave the share sheet and the poster page.
        card.back().back()
        val goods = card.tap("nav_item_vr").tapItem(1).tap("goods_item_btn_share_fl").tap("share_make_tv")
        // A goods poster shows the product intro only after 商品简介 is picked, and it has no phone
        // option.
        goods.tapText("单图海报").shows("+商品简介")
        goods.showsNot("电动功能沙发，布艺与皮沙发")
        goods.tapText("商品简介").shows("电动功能沙发，布艺与皮沙发")
        goods.showsNot("我的电话")
        goods.tapText("多图海报").shows("分享商品海报")
        // A shop's poster offers the shop phone, and its texts must include the exact text 沙发.
        val shop = goods.back().tapText("店铺").tap("tv_share_to_weixin").tap("share_make_tv")
        shop.tapText("单图海报").shows("+店铺电话")
        assertTrue(shop.texts().toString(), shop.texts().contains("沙发"))
    }
}
