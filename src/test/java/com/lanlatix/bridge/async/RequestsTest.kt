/*
 * Tests the request classes against a local HTTPS server from BackendStub: identification's URL,
 * result and error codes, the config load and the wait it asks for, RemoteConfigData's JSON names
 * and image downloads, and the session post. waits collects every delay the config callback is
 * given.
 */
package com.lanlatix.bridge.async

import com.google.gson.Gson
import com.lanlatix.bridge.BridgeSdk
import com.lanlatix.bridge.dto.EventId
import com.lanlatix.bridge.dto.RemoteConfigData
import com.lanlatix.bridge.dto.Result
import com.lanlatix.bridge.dto.TimeTrackData
import com.lanlatix.bridge.dto.TimeTrackRequest
import com.lanlatix.bridge.stubs.BackendStub
import okhttp3.mockwebserver.MockResponse
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RequestsTest {

    private val server = BackendStub.httpsServer().apply { start() }
    private val waits = mutableListOf<Int>()

    private fun url(path: String) = "https://localhost:${server.port}/$path"

    /**
     * Responses are queued before the call so the executor takes them in order. BridgeSdk's fields
     * are set directly, with a base URL ending in / so appended paths like v1/initialize form a
     * valid URL.
     */
    private fun identify(vararg responses: MockResponse): Result<*> {
        responses.forEach(server::enqueue)
        BridgeSdk.application = RuntimeEnvironment.getApplication()
        BridgeSdk.apiKey = "key"
        BridgeSdk.baseUrl = url("")
        return SendIdentificationExecutor("test").execute(null).get()
    }

    private fun config(url: String?) = ConfigRequest({ waits.add(it) }, "test").execute(url).get()

    private fun post(request: TimeTrackRequest) = TrackTimeExecutor("test").execute(request).get()

    @After
    fun stop() = server.shutdown()

    @Test
    fun identificationSendsTheAppAndSdkDetailsAndGivesTheJson() {
        BridgeSdk.engineName = "engine"
        BridgeSdk.customAttributes = mapOf("level" to "3 a")
        // Two responses are queued; the second is left for the later identify() call, which queues
        // none of its own.
        val result = identify(MockResponse().setBody("{\"session_id\":\"s1\"}"), MockResponse())
        assertEquals("s1", ((result as Result.Success<*>).data as JSONObject).getString("session_id"))
        val url = server.takeRequest().requestUrl!!
        assertEquals("/v1/initialize", url.encodedPath)
        val application = RuntimeEnvironment.getApplication()
        // Only the chosen names are compared, and queryParameter decodes values, so "3 a" matches
        // after form encoding.
        assertEquals(mapOf("api_key" to "key", "package_name" to application.packageName, "sdk_version" to BridgeSdk.SDK_VERSION,
            "platform" to "android", "engine_name" to "engine", "level" to "3 a"),
            url.queryParameterNames.filter { it in setOf("api_key", "package_name", "sdk_version", "platform", "engine_name", "level") }
                .associateWith { url.queryParameter(it) })
        identify()
        // Each identification carries its own request_id.
        assertNotEquals(url.queryParameter("request_id"), server.takeRequest().requestUrl!!.queryParameter("request_id"))
    }

    @Test
    fun identificationFailuresGiveErrorCode1000() {
        // Every failure maps to code 1000, with a message chosen by cause. A 401 means a bad key
        // and another HTTP error a general failure, while a body that is not JSON or a stopped
        // server gives the event message.
        assertEquals(Result.ErrorByCode(1000, "exception initialization, API_KEY error"), identify(MockResponse().setResponseCode(401)))
        assertEquals(Result.ErrorByCode(1000, "exception initialization, something went wrong"), identify(MockResponse().setResponseCode(500)))
        assertEquals(Result.ErrorByCode(1000, "exception initialization event"), identify(MockResponse().setBody("not json")))
        server.shutdown()
        assertEquals(Result.ErrorByCode(1000, "exception initialization event"), identify())
    }

    @Test
    fun configLoadsTheJsonAndWaitsAnHour() {
        server.enqueue(MockResponse().setBody("{\"session_timeout\":5}"))
        assertEquals(5, config(url("config"))!!.getInt("session_timeout"))
        // After a good load the callback is asked for 3600 seconds.
        assertEquals(listOf(3600), waits)
    }

    @Test
    fun configFailuresGiveNullAndWaitHalfAMinute() {
        server.enqueue(MockResponse().setResponseCode(404))
        server.enqueue(MockResponse().setBody("not json"))
        assertNull(config(url("config")))
        assertNull(config(url("config")))
        assertNull(config("https://unknown-host.invalid/config"))
        assertNull(config(null))
        // A null URL returns null without asking for a wait, so four failures leave three waits.
        assertEquals(listOf(30, 30, 30), waits)
    }

    @Test
    fun remoteConfigReadsSerializedNamesAndDownloadsItsImages() {
        // Gson fills the properties from their serialized names, session_timeout and
        // reward_endlevel_popup.
        val config = Gson().fromJson("{\"session_timeout\":12,\"reward_endlevel_popup\":\"link\"}", RemoteConfigData::class.java)
        assertEquals(12, config.sessionTimeout)
        assertEquals("link", config.rewardEndLevelPopupLink)
        server.enqueue(MockResponse().setBody("image"))
        // Parsing a popup URL starts an image download, so a body must be queued for the image to
        // be non-null.
        assertNotNull(Gson().fromJson("{\"reward_inlevel_popup\":\"${url("in.png")}\"}", RemoteConfigData::class.java).rewardInLevelPopup)
        server.enqueue(MockResponse().setBody("image"))
        // Built directly, a reachable link yields an image and an unknown host yields null.
        val withImages = RemoteConfigData(rewardInLevelPopupLink = url("in.png"), rewardEndLevelPopupLink = "https://unknown-host.invalid/end.png")
        assertNotNull(withImages.rewardInLevelPopup)
        assertNull(withImages.rewardEndLevelPopup)
    }

    @Test
    fun sessionPostSendsSerializedNamesAndTellsWhetherTheBackendTookIt() {
        val data = TimeTrackData(sessionId = "s1", eventId = EventId.SESSION_END, sessionLength = 42)
        server.enqueue(MockResponse().setBody("{}"))
        assertTrue(post(TimeTrackRequest(url("v1/sessions"), 30, data)))
        // The body uses serialized names, with the event written as sessionEnd.
        val sent = JSONObject(server.takeRequest().body.readUtf8())
        assertEquals("sessionEnd", sent.getString("event_id"))
        assertEquals("s1", sent.getString("session_id"))
        assertEquals(42, sent.getLong("session_length"))
        server.enqueue(MockResponse().setResponseCode(401))
        // A 401 and a default request with no URL both give false.
        assertFalse(post(TimeTrackRequest(url("v1/sessions"), 30, data)))
        assertFalse(post(TimeTrackRequest()))
    }
}
