/*
 * Drives ErrorCodeInterceptor through a real OkHttp client against a MockWebServer. It checks that
 * every handler whose match accepts the body's code runs, and that the body still reaches the
 * caller unchanged. Each test enqueues one response per get call.
 */
package com.ralbetra.burylib.utils

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test

class ErrorCodeInterceptorTest {

    private val server = MockWebServer().apply { start() }
    private val handled = ArrayList<String>()

    /**
     * Builds a handler that matches one code and records its name in handled when run.
     */
    private fun code(name: String, value: Int) = object : ErrorCode {
        override fun match(code: Int) = code == value
        override fun handle() {
            handled.add(name)
        }
    }

    /**
     * Two handlers both match 401, so the tests can tell that all matches run, not only the first.
     */
    private val client = OkHttpClient.Builder()
            .addInterceptor(ErrorCodeInterceptor().addCode(code("401", 401)).addCode(code("500", 500)).addCode(code("401 again", 401)))
            .build()

    private fun get(body: String, header: Pair<String, String>? = null): String {
        val response = MockResponse().setBody(body)
        header?.let { response.setHeader(it.first, it.second) }
        server.enqueue(response)
        return client.newCall(Request.Builder().url(server.url("/")).build()).execute().body!!.string()
    }

    @After
    fun stop() = server.shutdown()

    @Test
    fun runsEveryHandlerThatMatchesTheCodeAndLeavesTheBodyReadable() {
        val body = """{"code":401,"message":"login"}"""
        assertEquals(body, get(body))
        // Both 401 handlers ran, in the order they were added; the 500 handler did not.
        assertEquals(listOf("401", "401 again"), handled)
    }

    @Test
    fun otherCodesAndBodiesThatAreNotJsonRunNoHandler() {
        get("""{"code":200,"message":"ok"}""")
        get("not json")
        get("""{"code":401}""", "Content-Encoding" to "br")
        assertEquals(emptyList<String>(), handled)
    }
}
