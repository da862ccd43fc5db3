/*
 * Points NetworkManager at a local MockWebServer and checks what the Retrofit client adds to each
 * request. Requests carry User-Agent and X-OS headers, and they carry an Authorization bearer
 * header only once a login token is saved in UserPrefs. Each response is logged under
 * HttpLogger.TAG. resetForTest clears the singleton first, so init can take the mock URL, and
 * createService throws IllegalStateException when init has not run.
 */
package com.ralrorix.petinfohelper

import com.ralrorix.petinfohelper.net.http.HttpLogger
import com.ralrorix.petinfohelper.net.http.NetworkManager
import com.ralrorix.petinfohelper.util.UserPrefs
import okhttp3.ResponseBody
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import retrofit2.Call
import retrofit2.http.GET

@RunWith(RobolectricTestRunner::class)
class NetworkTest {

    interface PingApi {
        @GET("ping")
        fun ping(): Call<ResponseBody>
    }

    private val server = MockWebServer()

    @After
    fun stop() = server.shutdown()

    @Test
    fun requestsCarryHeadersAndTokenAndAreLogged() {
        NetworkManager.resetForTest()
        NetworkManager.init(RuntimeEnvironment.getApplication(), server.url("/").toString())
        val api = NetworkManager.createService(PingApi::class.java)
        // Two responses are queued because the test makes two calls, one anonymous and one signed
        // in.
        repeat(2) { server.enqueue(MockResponse().setBody("pong")) }

        assertEquals("pong", api.ping().execute().body()!!.string())
        val anonymous = server.takeRequest()
        assertNotNull(anonymous.getHeader("User-Agent"))
        assertNotNull(anonymous.getHeader("X-OS"))
        // With no saved login, no Authorization header is sent.
        assertNull(anonymous.getHeader("Authorization"))

        UserPrefs.saveLogin("tok123", "13812345678", "宠友")
        api.ping().execute()
        val signedIn = server.takeRequest()
        // The saved token is read for each request, so the client built before login still sends
        // it.
        assertEquals("Bearer tok123", signedIn.getHeader("Authorization"))
        assertNotNull(signedIn.getHeader("X-OS"))
        // The logger writes the status code followed by the full request URL.
        assertTrue(ShadowLog.getLogsForTag(HttpLogger.TAG).any { it.msg.contains("200 ${server.url("/ping")}") })
    }

    @Test(expected = IllegalStateException::class)
    fun createServiceBeforeInitThrows() {
        NetworkManager.resetForTest()
        NetworkManager.createService(PingApi::class.java)
    }
}
