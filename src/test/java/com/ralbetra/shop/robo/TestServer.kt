package com.ralbetra.shop.robo

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.ralbetra.stub.server.StubServer
import java.net.HttpURLConnection
import java.net.URL

/**
 * The stand-in server for the tests: one per test JVM, on the port that app.server (set by the build) names.
 */
object TestServer {
    private val server: StubServer? by lazy {
        val url = System.getProperty("app.server") ?: error("app.server is not set")
        // Each Robolectric sandbox (test classes of other configs) loads this object anew: the first one's server answers.
        try { StubServer.start(URL(url).port) } catch (e: java.net.BindException) { null }
    }

    fun start() = server

    /** Signs in as a person does: asks for the SMS code, reads it off the phone, and sends it back. */
    fun signIn(mobile: String): JsonObject {
        start()
        post("api/shop/sms/code", """{"mobile":"$mobile"}""")
        return post("api/shop/login/sms", """{"mobile":"$mobile","smsCode":"${smsCode(mobile)}"}""").getAsJsonObject("data")
    }

    /** The last SMS code that the server sent to the mobile, as the phone that receives it shows it. */
    fun smsCode(mobile: String): String = URL(System.getProperty("app.server") + "stub/sms?mobile=$mobile").openStream().use {
        val data = JsonParser.parseString(it.reader().readText()).asJsonObject.get("data")
        if (data.isJsonNull) "" else data.asString.ifEmpty { error("no SMS code was sent to $mobile") }
    }

    /** How many analytics events the app has posted so far. */
    fun buryEvents(): Int = URL(System.getProperty("app.server") + "stub/bury").openStream().use {
        JsonParser.parseString(it.reader().readText()).asJsonObject.getAsJsonObject("data").get("count").asInt
    }

    /** The shopper takes a coupon as the VR page's coupon sheet does (WebPresenter.sendCode); returns its code. */
    fun takeCoupon(token: String, couponId: Int): String =
        post("api/shop/coupon/take", """{"couponId":$couponId}""", token).get("data").asString

    /** The shop's guide puts goods on the shelf or takes them off, as the merchant side's goods list does. */
    fun shelf(token: String, shopUniqueId: String, tagId: Int, up: Boolean) =
        post("api/business/goods/shelf", """{"shopUniqueId":"$shopUniqueId","tagIdList":[$tagId],"operate":$up}""", token)

    private fun post(path: String, json: String, token: String? = null): JsonObject {
        val connection = URL(System.getProperty("app.server") + path).openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        token?.let { connection.setRequestProperty("App-Token", it) }
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/json")
        connection.outputStream.use { it.write(json.toByteArray()) }
        return connection.inputStream.use { JsonParser.parseString(it.reader().readText()).asJsonObject }
    }
}
