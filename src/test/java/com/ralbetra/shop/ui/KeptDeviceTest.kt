package com.ralbetra.shop.ui

import com.ralbetra.park.business.ui.home.BusinessMainActivity
import com.ralbetra.shop.robo.AppDriver
import com.ralbetra.shop.robo.ShadowKeptDevice
import com.ralbetra.shop.robo.TestServer
import io.rong.imkit.RongIM
import io.rong.imlib.RongIMClient
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * A device that keeps the app's data between starts (-Ddevice, ShadowKeptDevice): the guide signs in at the first
 * start; a later start on the same device is signed in and its IM connected. Each start is a new process, so the
 * two run in two sandboxes (a sandbox keeps the app's singletons): the first in native graphics, the second not.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = [ShadowKeptDevice::class])
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class KeptDeviceTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun device() {
            TestServer.start()
            // the same folder in both sandboxes (each runs this)
            System.setProperty("device", File(System.getProperty("java.io.tmpdir"), "device-" + ProcessHandle.current().pid()).path)
        }

        @AfterClass
        @JvmStatic
        fun done() {
            System.clearProperty("device")
        }
    }

    private var app: AppDriver? = null

    /** The process ends. */
    @After
    fun tearDown() {
        app?.close()
        RongIM.getInstance().logout()
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aTheFirstStartSignsIn() {
        File(System.getProperty("device")).deleteRecursively()
        val app = AppDriver(permissionsAllowed = true).also { this.app = it }.start()
        "tap:btn_agree,text:同意,tap:nav_item_user,type:login_phone_et=13800000003,tap:cb_check,tap:login_btn,sms:vc_view=13800000003"
            .split(",").forEach { app.run(it) }
        assertEquals(BusinessMainActivity::class.java, app.top.javaClass)
        ShadowKeptDevice.save()
    }

    @Test
    fun bALaterStartIsSignedInAndItsImConnected() {
        assertEquals(200, TestServer.imSend("u1002", "g1003", "RC:TxtMsg", """{"content":"茶几有现货吗"}""").get("code").asInt)
        val app = AppDriver(permissionsAllowed = true).also { this.app = it }.start()
        assertEquals(BusinessMainActivity::class.java, app.top.javaClass)
        assertEquals(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED, RongIM.getInstance().currentConnectionStatus)
        Thread.sleep(2500)
        app.settle().tapText("消息")
        assertTrue(app.texts().toString(), app.texts().contains("茶几有现货吗"))
    }
}
