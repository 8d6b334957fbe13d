/*
 * Drives the shopper app under Robolectric through its account screens against the test server,
 * checking both the screens and the server's own records. TestServer is started once per class.
 * Each test starts with no stored user. Afterwards the media property and user data are cleared
 * and the network instance is set to null. Helpers sign in through the User tab, read the last
 * push alias from the broadcasts, and fetch user info over HTTP with a token.
 */
package com.ralbetra.shop.ui

import android.os.Bundle
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.ralbetra.park.foundation.data.source.remote.NetWork
import com.ralbetra.park.foundation.util.BaseManager
import com.ralbetra.shop.robo.AppDriver
import com.ralbetra.shop.robo.TestServer
import com.ralbetra.shop.ui.home.MainActivity
import com.ralbetra.shop.ui.login.BindMobileActivity
import com.ralbetra.shop.ui.login.LoginActivity
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelmsg.SendAuth
import io.rong.imkit.RongIM
import io.rong.imlib.RongIMClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.awt.image.BufferedImage
import java.io.File
import java.net.URL
import javax.imageio.ImageIO

/**
 * The shopper's account from the app's start, against the stand-in server: sign-in (phone and code, WeChat), the
 * session's end (401, logout), the profile, feedback and the shop application.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AccountTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun server() {
            TestServer.start()
        }
    }

    /**
     * Every test starts with no stored user, so which screen the start reaches depends only on
     * what that test sets.
     */
    @Before
    fun signedOut() {
        BaseManager.clearUserData()
    }

    @After
    fun tearDown() {
        // Only the profile and feedback tests set media for HostMediaStore; clearing it keeps it
        // from carrying over to a later album.
        System.clearProperty("media")
        BaseManager.clearUserData()
        // The network instance is dropped, since aFailedCityListStillLeavesTheSplash in
        // AppStartTest sets one with a dead base URL.
        NetWork.setInstance(null)
    }

    /**
     * Passes when any visible text contains the given text, not only when it equals it. The
     * failure message lists every text, and apply returns the driver for chaining.
     */
    private fun AppDriver.shows(text: String) = apply { assertTrue("$text in ${texts()}", texts().any { it.contains(text) }) }

    /**
     * toasts() is read once, so the failure message shows the same list that was checked.
     */
    private fun AppDriver.toasted(text: String) = apply { val t = toasts(); assertTrue("$text in $t", t.any { it.contains(text) }) }

    /** From the launcher to the code screen, as a person signs in from the User tab. */
    private fun toTheCodeScreen(mobile: String): AppDriver = AppDriver().start().tap("btn_not_agree")
        .tap("nav_item_user").type("login_phone_et", mobile).tap("cb_check").tap("login_btn")

    /**
     * With permissionsAllowed set, the btn_not_agree tap is skipped. Otherwise the path is the one
     * toTheCodeScreen takes, and typeSmsCode then enters the code the server sent to that mobile.
     */
    private fun signedIn(mobile: String, permissionsAllowed: Boolean = false): AppDriver {
        val app = AppDriver(permissionsAllowed = permissionsAllowed).start()
        if (!permissionsAllowed) app.tap("btn_not_agree")
        return app.tap("nav_item_user").type("login_phone_et", mobile).tap("cb_check").tap("login_btn")
            .typeSmsCode("vc_view", mobile)
    }

    /** The alias the app last gave the push service (its answers are broadcast to the app). */
    private fun pushAlias(): String? = shadowOf(RuntimeEnvironment.getApplication()).broadcastIntents
        .lastOrNull { it.action == "cn.jpush.android.intent.OPERATOR_RESULT" }?.getStringExtra("alias")

    /**
     * Only the CONNECTED state counts; any other status, connecting included, reads as not
     * connected.
     */
    private fun imConnected() =
        RongIM.getInstance().currentConnectionStatus == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED

    /**
     * Asks the server directly, with the token in App-Token as the app sends it. On an error
     * status, getInputStream throws an IOException, so a rejected token ends in an exception.
     */
    private fun userInfo(token: String): JsonObject {
        val connection = URL(System.getProperty("app.server") + "api/shop/user/info").openConnection()
        connection.setRequestProperty("App-Token", token)
        return connection.getInputStream().use { JsonParser.parseString(it.reader().readText()).asJsonObject.getAsJsonObject("data") }
    }

    /**
     * A 40×40 black PNG in a temp file, which HostMediaStore then offers as the album's only
     * image.
     */
    private fun picture(): String {
        val file = File.createTempFile("album", ".png")
        ImageIO.write(BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "png", file)
        // The file outlives the test and is removed only when the JVM exits.
        file.deleteOnExit()
        return file.absolutePath
    }

    @Test
    fun signInWithPhoneAndCode() {
        val app = toTheCodeScreen("13800000001")
        app.typeSmsCode("vc_view", "13800000001")
        assertEquals(MainActivity::class.java, app.top.javaClass)
        app.shows("林小满")
        // The push alias is expected to be the signed-in user's id as text.
        assertEquals(BaseManager.userId.toString(), pushAlias())
        assertTrue(imConnected())
    }

    @Test
    fun signInRefusesAnUntickedAgreementAnInvalidNumberAndAWrongCode() {
        val app = AppDriver().start().tap("btn_not_agree").tap("nav_item_user")
        // one-key sign-in is not available here: the phone sign-in stays
        assertEquals(LoginActivity::class.java, app.top.javaClass)
        // Three refusals in turn: no tick on the agreement, a ten-digit number, then a wrong
        // six-digit code. The tick set in the second step stays for the third.
        app.type("login_phone_et", "13800000001").tap("login_btn").toasted("请勾选协议")
        app.type("login_phone_et", "1380000001").tap("cb_check").tap("login_btn").toasted("请输入正确的手机号")
        app.type("login_phone_et", "13800000001").tap("login_btn").type("vc_view", "000000").toasted("wrong verification code")
        assertFalse(BaseManager.hasToken())
    }

    @Test
    fun aWeChatUserWithoutAMobileBindsOne() {
        // The not-installed toast shows first; the test then plays WeChat's part by sending the
        // authorisation response itself.
        val app = AppDriver().start().tap("btn_not_agree").tap("nav_item_user").tap("tv_wx_login").tapText("打开")
        app.toasted("未安装微信")
        // WeChat answers the authorisation at the app's WeChat entry with a code
        val context = RuntimeEnvironment.getApplication()
        // errCode 0 marks a successful authorisation in the WeChat SDK.
        val resp = SendAuth.Resp().apply { errCode = 0; code = "7777"; state = "wechat_login" }
        MMessageActV2.send(context, MMessageActV2.Args().apply {
            targetPkgName = context.packageName
            token = "com.tencent.mm.openapi.token"
            content = "weixin://sendresp"
            bundle = Bundle().also { resp.toBundle(it) }
        })
        // the mark that WeChat's own app puts on what it sends
        context.startActivity(shadowOf(context).nextStartedActivity.putExtra("wx_token_key", "com.tencent.mm.openapi.token"))
        // Lets the started activity handle the response before the top activity is checked.
        app.settle()
        assertEquals(BindMobileActivity::class.java, app.top.javaClass)
        app.type("login_phone_et", "13900000077").tap("login_btn").typeSmsCode("vc_view", "13900000077")
        assertEquals(MainActivity::class.java, app.top.javaClass)
        app.shows("139****0077")
        // The server's user record holds the mobile in the same masked form that the screen shows.
        assertEquals("139****0077", userInfo(BaseManager.token!!).get("mobile").asString)
    }

    @Test
    fun anExpiredSessionOpensTheSignIn() {
        // The server does not accept this token. Starting with it must land on LoginActivity and
        // drop the stored token.
        BaseManager.token = "expired"
        val app = AppDriver().start().tap("btn_not_agree")
        assertEquals(LoginActivity::class.java, app.top.javaClass)
        assertFalse(BaseManager.hasToken())
    }

    @Test
    fun logoutClearsTheUserTheImAndTheAlias() {
        val app = signedIn("13800000002")
        val token = BaseManager.token!!
        // Cancelling the logout dialog must keep the session; only the confirm button ends it.
        app.tap("my_item_login_out_tv").tap("tv_dialog_cancelbtn")
        assertTrue(BaseManager.hasToken())
        app.tap("my_item_login_out_tv").tap("tv_dialog_surebtn")
        app.shows("登录/注册")
        assertFalse(BaseManager.hasToken())
        assertNull(pushAlias())
        assertFalse(imConnected())
        // The old token must also be refused by the server afterwards, not just forgotten on the
        // device.
        assertFalse(runCatching { userInfo(token) }.isSuccess)
    }

    @Test
    fun editProfileNameAndAvatar() {
        // Set before the album opens, since HostMediaStore reads the property on every query.
        System.setProperty("media", picture())
        val app = signedIn("13900000011", permissionsAllowed = true).tap("my_user_edit_tv")
        // A single space counts as an empty name.
        app.type("user_info_name_et", " ").tap("user_info_save_btn").toasted("用户名不能为空")
        app.type("user_info_name_et", "小满新名").tap("user_info_item_head_rl").tapText("从相册选择").tapItem(2).tapText("Done")
        app.tap("user_info_save_btn")
        assertEquals(MainActivity::class.java, app.top.javaClass)
        app.shows("小满新名")
        // The picked picture is uploaded: the server's image URL for the user must contain upload.
        assertTrue(userInfo(BaseManager.token!!).get("userImgUrl").asString.contains("upload"))
    }

    @Test
    fun feedbackWithAPicture() {
        System.setProperty("media", picture())
        val app = signedIn("13800000001", permissionsAllowed = true).tap("my_item_feedback_tv")
        // A text under ten characters is refused; the second text is long enough.
        app.type("feedback_et", "太短了").tapText("提交").toasted("10个字以上")
        app.type("feedback_et", "沙发的图片加载得有点慢希望改进").tap("iv_img").tapItem(2).tapText("Done")
        app.tapText("提交").shows("提交成功")
    }

    @Test
    fun openAShop() {
        val app = signedIn("13800000001").tap("my_item_open_shop_tv")
        app.type("open_shop_username_et", "林小满").type("open_shop_phone_et", "1380000000")
            .type("open_shop_area_et", "120").type("open_shop_business_et", "布艺沙发")
        app.tap("open_shop_address_tv").tap("popup_address_sure_tv")
        // The ten-digit phone is refused first, even though the other fields are filled.
        app.tap("open_shop_btn").toasted("请输入正确的手机号")
        // An eleven-digit area is refused by the area check, and 120 is typed back before the
        // phone is corrected to eleven digits so that the form submits.
        app.pauseForToast().type("open_shop_area_et", "99999999999").tap("open_shop_btn").toasted("店铺面积需要是小于等于10000的正整数")
        app.pauseForToast().type("open_shop_area_et", "120")
        app.type("open_shop_phone_et", "13800000001").tap("open_shop_btn").toasted("提交成功")
    }
}
