/*
 * Drives the app under Robolectric through IM scenarios between the shopper u1001 and the guide
 * g1003. Each test signs a user in through the UI with signedIn, which stores the driver so
 * tearDown can end it. Traffic comes either from messages posted to the server's IM store with
 * TestServer.imSend or from acting in the app. Results are checked on screen, in RongIM's
 * conversation state, or in the store read back through storeOf, where messages are matched by
 * their type string such as RC:TxtMsg, IM:CardMsg, IM:RealtimeMsg or IM:GoodsMsg. The app's IM
 * client only picks up new store messages on its poll, so tests wait through pause before they
 * look.
 */
package com.ralbetra.shop.ui

import android.content.Intent
import android.os.Looper
import android.widget.TextView
import com.google.gson.JsonObject
import com.ralbetra.park.business.data.bean.rongim.CustomGoodsBean
import com.ralbetra.park.business.data.bean.rongim.TakeLookInfo
import com.ralbetra.park.business.receiver.SealNotificationReceiver
import com.ralbetra.park.business.ui.chat.RongChatActivity
import com.ralbetra.park.business.ui.chat.RongMessageActivity
import com.ralbetra.park.foundation.util.BaseManager
import com.ralbetra.shop.robo.AppDriver
import com.ralbetra.shop.robo.TestServer
import com.ralbetra.shop.ui.login.LoginActivity
import com.ralbetra.shop.web.WebActivity
import io.rong.imkit.RongIM
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation
import io.rong.push.PushType
import io.rong.push.notification.PushNotificationMessage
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
import java.time.Duration

/**
 * IM chat on the RongCloud replacement against the stand-in server's IM store: the shopper (u1001) and the
 * guide (g1003) each run the app; what the other side sends is posted to the store as that side's client does.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class ImChatTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun server() {
            // Runs once for the class, so every test's sign-in, imSend and storeOf calls go to the
            // same server and its store.
            TestServer.start()
        }
    }

    /**
     * Handed to AppDriver.end after each test; it is null when a test started no driver.
     */
    private var app: AppDriver? = null

    @After
    fun tearDown() = AppDriver.end(app)

    /**
     * The script is a comma-separated list of driver steps run in order: agree, tap 同意, open the
     * user tab, type the mobile, tick the checkbox, log in, and fill the SMS view with the mobile.
     * Tests that open the VR web page pass permissionsAllowed = true.
     */
    private fun signedIn(mobile: String, permissionsAllowed: Boolean = false): AppDriver {
        // The driver is stored by also before start runs, so tearDown still gets it if start or a
        // later step fails.
        val app = AppDriver(permissionsAllowed = permissionsAllowed).also { this.app = it }.start()
        "tap:btn_agree,text:同意,tap:nav_item_user,type:login_phone_et=$mobile,tap:cb_check,tap:login_btn,sms:vc_view=$mobile"
            .split(",").forEach { app.run(it) }
        return app
    }

    /** Lets the IM client's poll (every 2 s) come round, then settles. */
    private fun AppDriver.pause() = apply { Thread.sleep(2500); settle() }

    /**
     * Matches substrings, so a line that carries more than the text still counts; the failure
     * message lists every text on screen.
     */
    private fun AppDriver.shows(text: String) = assertTrue("$text in ${texts()}", texts().any { it.contains(text) })

    /** The messages the store holds for a user (the messages a client of that user would get). */
    private fun storeOf(user: String) = TestServer.call("im/messages?user=$user").getAsJsonArray("data").map { it.asJsonObject }

    @Test
    fun signInConnectsTheImAndASecondClientKicksItOut() {
        val app = signedIn("13800000001")
        // Signing in with 13800000001 is expected to connect the IM as u1001.
        assertEquals("u1001", RongIM.getInstance().currentUserId)
        assertEquals(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED, RongIM.getInstance().currentConnectionStatus)
        // A second connect for u1001 while the app is connected; after the next poll the app must
        // be back on LoginActivity with the signed-in-elsewhere toast.
        TestServer.call("im/connect", """{"user":"u1001"}""")
        app.pause()
        assertEquals(LoginActivity::class.java, app.top.javaClass)
        val toasts = app.toasts()
        assertTrue(toasts.toString(), toasts.contains("您的帐号已在其它终端登录"))
    }

    @Test
    fun theMerchantReadsTheShoppersMessageInTheMessagesTabAndAnswers() {
        // The message is already in the store before the guide signs in, so it reaches the app
        // through its polls after connecting.
        TestServer.imSend("u1001", "g1003", "RC:TxtMsg", """{"content":"餐桌能定制尺寸吗"}""")
        val app = signedIn("13800000003")
        app.tapText("消息")
        app.shows("餐桌能定制尺寸吗")
        assertTrue(RongIM.getInstance().getConversation(Conversation.ConversationType.PRIVATE, "u1001").unreadMessageCount > 0)
        app.tapText("餐桌能定制尺寸吗")
        assertEquals(RongChatActivity::class.java, app.top.javaClass)
        app.shows("客户信息")
        // Opening the conversation clears the unread count that was above zero before.
        assertEquals(0, RongIM.getInstance().getConversation(Conversation.ConversationType.PRIVATE, "u1001").unreadMessageCount)
        // Sending with an empty edit text must post nothing; the check below for exactly one
        // message from g1003 relies on this.
        app.tap("rc_send_toggle") // nothing typed: nothing is sent
        app.type("rc_edit_text", "可以，按您的尺寸做").tap("rc_send_toggle")
        val toShopper = storeOf("u1001").filter { it.get("from").asString == "g1003" && it.get("type").asString == "RC:TxtMsg" }
        assertEquals(1, toShopper.size)
        assertTrue(toShopper[0].get("content").asString.contains("可以，按您的尺寸做"))
    }

    @Test
    fun aGoodsCardTheShopperSentIntoTheShopGroupOpensTheVrPage() {
        val shopper = TestServer.signIn("13800000001").get("token").asString
        // tagId 99999 is expected to be refused with code 400; the second call, with tag 102 and
        // type 1, posts the card that the guide later opens in the group chat.
        assertEquals(400, TestServer.call("api/business/im/shop-card", """{"shopUniqueId":"S1001","tagId":"99999"}""", shopper).get("code").asInt)
        TestServer.call("api/business/im/shop-card", """{"shopUniqueId":"S1001","tagId":"102","type":"1"}""", shopper)
        val app = signedIn("13800000003", permissionsAllowed = true)
        app.tapText("消息").tapText("木语沙发馆·林小满")
        assertEquals(RongChatActivity::class.java, app.top.javaClass)
        app.tapText("米白双人布艺沙发")
        assertEquals(WebActivity::class.java, app.top.javaClass)
    }

    @Test
    fun theMerchantSendsHisCardToACustomerHePicks() {
        // The guide needs a conversation with u1001 so the customer is offered in
        // RongMessageActivity's picker.
        TestServer.imSend("u1001", "g1003", "RC:TxtMsg", """{"content":"在吗"}""")
        val app = signedIn("13800000003")
        app.tapText("我的").tap("b_user_my_calling_card_tv").tap("share_im_tv")
        assertEquals(RongMessageActivity::class.java, app.top.javaClass)
        // Cancelling the dialog must leave no IM:CardMsg in the store; only the confirm below
        // posts one.
        app.tapText("林小满").tap("tv_dialog_cancelbtn")
        assertTrue(storeOf("u1001").none { it.get("type").asString == "IM:CardMsg" })
        app.tapText("林小满").tap("tv_dialog_surebtn")
        assertTrue(app.toasts().contains("消息发送成功！"))
        assertTrue(storeOf("u1001").any { it.get("type").asString == "IM:CardMsg" && it.get("from").asString == "g1003" })
    }

    @Test
    fun anAssistantsConversationIsLeftOutWhereTheMerchantPicksACustomerAndTheTabShowsWhatArrived() {
        // a9003 sends as an assistant; its conversation must not appear in the picker, while
        // u1002's must.
        TestServer.imSend("a9003", "g1003", "RC:TxtMsg", """{"content":"今日新增访客3人"}""")
        TestServer.imSend("u1002", "g1003", "RC:TxtMsg", """{"content":"床垫能试睡吗"}""")
        val app = signedIn("13800000003")
        app.tapText("消息").pause()
        // nav_tv_dot is looked up by name through getIdentifier and searched only inside the
        // message tab's nav item.
        val dot = app.view("nav_item_msg").findViewById<android.view.View>(app.top.resources.getIdentifier("nav_tv_dot", "id", app.top.packageName))
        assertTrue(dot.isShown)
        app.tapText("我的").tap("b_user_my_calling_card_tv").tap("share_im_tv")
        assertEquals(RongMessageActivity::class.java, app.top.javaClass)
        app.shows("床垫能试睡吗")
        assertFalse(app.texts().toString(), app.texts().any { it.contains("今日新增访客3人") })
    }

    @Test
    fun theGuideInvitesACustomerHePicksToATakeLook() {
        TestServer.imSend("u1002", "g1003", "RC:TxtMsg", """{"content":"想看看客厅"}""")
        // Counts invitations from g1003 to u1002 that name the shop. The count taken before the
        // test acts lets the asserts compare against it instead of an absolute number.
        fun invites() = storeOf("u1002").count { it.get("type").asString == "IM:RealtimeMsg" && it.get("from").asString == "g1003" && it.get("content").asString.contains("木语沙发馆") }
        val before = invites()
        val app = signedIn("13800000003", permissionsAllowed = true)
        app.tapText("电动功能沙发").tapText("VR")
        assertEquals(WebActivity::class.java, app.top.javaClass)
        // Calls the page's JS bridge object hybrid with _app_call and the takelook_Invite
        // arguments for S1001, which opens the share sheet; share_im_tv then opens the picker.
        app.js("hybrid", "_app_call", """'1','takelook_Invite','{"shopUniqueId":"S1001","shareTitle":"木语沙发馆","shareImageUrl":""}'""").tap("share_im_tv")
        assertEquals(RongMessageActivity::class.java, app.top.javaClass)
        app.tapText("周予安").tap("tv_dialog_cancelbtn")
        // Cancel leaves the count unchanged; confirm adds exactly one invitation and ends in the
        // chat.
        assertEquals(before, invites())
        app.tapText("周予安").tap("tv_dialog_surebtn")
        assertTrue(app.toasts().contains("消息发送成功！"))
        assertEquals(before + 1, invites())
        assertEquals(RongChatActivity::class.java, app.top.javaClass)
    }

    @Test
    fun aTakeLookRequestShowsOnTheMerchantsScreenAndAcceptOpensTheVrPage() {
        val shopper = TestServer.signIn("13800000001").get("token").asString
        val app = signedIn("13800000003", permissionsAllowed = true)
        // A late request (its 90 s are over) is ignored.
        val late = JsonObject().apply {
            addProperty("shopUniqueId", "S1001"); addProperty("shopName", "木语沙发馆"); addProperty("timeout", 90)
            // startTime is 200 s in the past and timeout is 90 s, so the request expired 110 s ago
            // and 接受带看 must not appear after the poll.
            addProperty("startTime", System.currentTimeMillis() / 1000 - 200); addProperty("realTimeId", 1); addProperty("username", "林小满")
        }
        TestServer.imSend("u1001", "g1003", "IM:RealtimeMsg", late.toString())
        app.pause()
        assertFalse(app.texts().contains("接受带看"))
        // The shopper starts a live take-look for S1001 with operation 10; its realTimeId is kept
        // for the second accept below.
        val realTimeId = TestServer.call("api/shop/take-look/status", """{"operation":10,"shopUniqueId":"S1001"}""", shopper)
            .getAsJsonObject("data").get("realTimeId").asLong
        app.pause()
        app.shows("邀请您实时带看")
        app.shows("林小满")
        // Accepting on the request banner must open the VR web page once the poll has run.
        app.tap("tv_takelook").pause()
        assertEquals(WebActivity::class.java, app.top.javaClass)
        // The session is the guide's now: a second accept is refused.
        val guide = TestServer.signIn("13800000003").get("token").asString
        // A fresh sign-in for the guide accepts the same realTimeId again and must get code 400.
        assertEquals(400, TestServer.call("api/business/guide/accept", """{"realTimeId":$realTimeId}""", guide).get("code").asInt)
    }

    @Test
    fun theShoppersServiceChatOpensTheGroupAndSendsToIt() {
        val app = signedIn("13800000001")
        // The service entry on the shopper's user screen opens the group chat shown as 家居交流群.
        app.tap("my_item_service_xiaoli_tv")
        assertEquals(RongChatActivity::class.java, app.top.javaClass)
        app.shows("家居交流群")
        app.type("rc_edit_text", "发票怎么开").tap("rc_send_toggle")
        // The sent text is found in u1001's store entries addressed to grp-xl-1.
        assertTrue(storeOf("u1001").any { it.get("to").asString == "grp-xl-1" && it.get("content").asString.contains("发票怎么开") })
    }

    @Test
    fun theVrPagesConsultOpensTheShopGroupWhoseSendBarPostsTheGoodsCard() {
        val app = signedIn("13800000001")
        // What the VR page's "咨询详情" does for goods 103 of shop S1001.
        val bundle = android.os.Bundle().apply {
            putString("shopUniqueId", "S1001"); putString("labelId", "103"); putInt("type", 1); putBoolean("isShowSendCard", true)
        }
        // Calls the consult entry directly with the current activity; type 1 and isShowSendCard =
        // true are expected to show the send-card bar for goods 103.
        com.ralbetra.park.business.manager.IMManager.askShopDetail(app.top, "S1001", 1, bundle, true)
        app.settle()
        assertEquals(RongChatActivity::class.java, app.top.javaClass)
        app.pause().shows("头层牛皮沙发")
        // The send-card button posts an IM:GoodsMsg carrying the goods name, which then also shows
        // in the chat.
        app.tap("btn_send_card").pause()
        assertTrue(storeOf("u1001").any { it.get("type").asString == "IM:GoodsMsg" && it.get("content").asString.contains("头层牛皮沙发") })
        app.shows("头层牛皮沙发")
    }

    @Test
    fun aMessageThatArrivesOutsideTheChatShowsItsBannerWhichOpensTheChat() {
        val app = signedIn("13800000003")
        app.tapText("消息")
        TestServer.imSend("u1001", "g1003", "RC:TxtMsg", """{"content":"沙发周末能送货吗"}""")
        // Sleeping past the 2 s poll lets the client receive the message while the user is still
        // on the messages tab.
        Thread.sleep(2500)
        // the banner shows 0.5 s after the message arrives, for 2 s
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        assertEquals("沙发周末能送货吗", (app.view("tv_msg_content") as TextView).text.toString())
        app.tapText("沙发周末能送货吗")
        assertEquals(RongChatActivity::class.java, app.top.javaClass)
    }

    @Test
    fun aPushClickWithATargetUrlGoesThroughLinkGoToTheMainAndAssistantPushesAreDropped() {
        // A fresh driver that only agrees to the terms: no one is signed in.
        val app = AppDriver().also { this.app = it }.start().tap("btn_agree")
        val context = RuntimeEnvironment.getApplication()
        // The broadcast copies a push click, with the JSON extra giving a targetUrl and
        // landingPageType 2.
        context.sendBroadcast(Intent("io.rong.push.intent.MESSAGE_CLICKED").setPackage(context.packageName)
            .putExtra("extra", """{"targetUrl":"https://example.invalid/act.html","landingPageType":"2"}"""))
        app.settle()
        // LinkGoActivity hands the link to the main screen, which opens it on the web page.
        assertEquals(WebActivity::class.java, app.top.javaClass)
        val extras = app.top.intent.extras!!
        // The URL is expected in one of the web page's extras, whatever its key.
        assertTrue(extras.keySet().any { extras.get(it).toString().contains("act.html") })
        // assistantList is a comma-separated list of assistant senders.
        BaseManager.assistantList = "a9001,a9002"
        val receiver = SealNotificationReceiver()
        fun arrived(sender: String) = receiver.onNotificationMessageArrived(context, PushType.RONG,
            PushNotificationMessage.fromBundle(android.os.Bundle().apply { putString("senderId", sender) }))
        // onNotificationMessageArrived returns true for a sender in the list, the drop the test
        // name describes, and false for u1002.
        assertTrue(arrived("a9002"))
        assertFalse(arrived("u1002"))
    }

    @Test
    fun theAppsMessagesSurviveEncodeAndDecode() {
        // The inner TakeLookInfo is encoded to bytes and read back by the byte constructor, so
        // each assert checks that a field survives the round trip.
        val info = TakeLookInfo(TakeLookInfo("S1001", "木语沙发馆", "共和新路1号", 90, 1700000000L, 42L, 1001L,
            null, "林小满", "", "u1001", "", "vr", 3).encode())
        assertEquals(42L, info.realTimeId)
        assertEquals(1700000000L, info.startTime)
        assertEquals(90, info.timeout)
        assertEquals("u1001", info.imAccount)
        // Built from JSON bytes; the numeric tagId 7 must decode as 7L after encoding.
        val goods = CustomGoodsBean("""{"goodsName":"云朵三人布艺沙发","shopUniqueId":"S1001","tagId":7,"goodsPrice":"6999"}""".toByteArray())
        assertEquals("云朵三人布艺沙发", CustomGoodsBean(goods.encode()).goodsName)
        assertEquals(7L, CustomGoodsBean(goods.encode()).tagId)
    }
}
