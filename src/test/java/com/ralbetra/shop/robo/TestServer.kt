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

    /** What the other side's client posts to the IM store. */
    fun imSend(from: String, to: String, type: String, content: String) = call("im/send",
        JsonObject().apply {
            addProperty("from", from); addProperty("to", to); addProperty("type", type); addProperty("content", content)
            addProperty("conversationType", "private")
        }.toString())

    private fun post(path: String, json: String, token: String? = null) = call(path, json, token)

    /** A request as another device sends it: a POST with the JSON, or a GET without one; the server's answer. */
    fun call(path: String, json: String? = null, token: String? = null): JsonObject {
        val c = URL(System.getProperty("app.server") + path).openConnection() as HttpURLConnection
        token?.let { c.setRequestProperty("App-Token", it) }
        if (json != null) {
            c.requestMethod = "POST"
            c.doOutput = true
            c.setRequestProperty("Content-Type", "application/json")
            c.outputStream.use { it.write(json.toByteArray()) }
        }
        return c.inputStream.use { JsonParser.parseString(it.reader().readText()).asJsonObject }
    }
}
