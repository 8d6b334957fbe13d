/*
 * Checks NetWork's Retrofit client against a MockWebServer. Each request must carry headers taken
 * from BaseManager, and a body whose code is 401 must clear the session. The shared instance is
 * reset before and after each test.
 */
package com.ralbetra.park.foundation.data.source.remote

import com.ralbetra.park.foundation.util.BaseManager
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.ResponseBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.Call
import retrofit2.http.GET

@RunWith(RobolectricTestRunner::class)
class NetWorkTest {

    interface Api {
        @GET("ping")
        fun ping(): Call<ResponseBody>
    }

    private val server = MockWebServer()

    @Before
    fun start() {
        server.start()
        // Clearing the instance makes getInstance build a new one with this server's URL rather
        // than reuse one pointing elsewhere.
        NetWork.setInstance(null)
    }

    @After
    fun stop() {
        server.shutdown()
        NetWork.setInstance(null)
    }

    /**
     * Each call goes through getInstance with the server's root URL, then creates the test's own
     * Api interface.
     */
    private fun api() = NetWork.getInstance(server.url("/").toString(), true).getRetrofit()!!.create(Api::class.java)

    @Test
    fun sendsTheTokenSourceAndVersionHeaders() {
        BaseManager.token = "t-123"
        server.enqueue(MockResponse().setBody("""{"code":200,"message":"ok"}"""))
        api().ping().execute()
        val request = server.takeRequest()
        assertEquals("t-123", request.getHeader("App-Token"))
        assertEquals("android", request.getHeader("app-pums-source"))
        assertEquals("1.9.6", request.getHeader("App-Version"))
    }

    @Test
    fun withoutATokenTheHeaderIsEmpty() {
        // A null token is still sent, as an empty App-Token header rather than none.
        BaseManager.token = null
        server.enqueue(MockResponse().setBody("""{"code":200,"message":"ok"}"""))
        api().ping().execute()
        assertEquals("", server.takeRequest().getHeader("App-Token"))
    }

    @Test
    fun an401AnswerEndsTheSession() {
        BaseManager.token = "t-123"
        BaseManager.userName = "Li"
        assertTrue(BaseManager.hasToken())
        // The HTTP status stays MockWebServer's default 200; only the code inside the body is 401.
        server.enqueue(MockResponse().setBody("""{"code":401,"message":"login again"}"""))
        api().ping().execute()
        assertFalse(BaseManager.hasToken())
        // Ending the session also clears userName to an empty string.
        assertEquals("", BaseManager.userName)
    }
}
