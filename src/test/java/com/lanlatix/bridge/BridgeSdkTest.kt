/*
 * Tests BridgeSdk.start end to end against BackendStub, which is built with the key it accepts and
 * the session timeout its config returns. events renders each session post as event_id:session_id,
 * so whole sequences can be compared at once. Each test starts the SDK afresh, and the After hook
 * stops the backend.
 */
package com.lanlatix.bridge

import android.app.Activity
import android.os.Looper
import com.lanlatix.bridge.stubs.BackendStub
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BridgeSdkTest {

    private val application = RuntimeEnvironment.getApplication()
    private lateinit var backend: BackendStub

    /**
     * apiKey defaults to the key the backend accepts; any other value makes identification fail.
     */
    private fun start(sessionTimeout: Int, apiKey: String = "key") {
        backend = BackendStub("key", sessionTimeout)
        BridgeSdk.start(application, apiKey, backend.baseUrl, backend.configUrl)
    }

    private fun events() = backend.sessionPosts.map { it.getString("event_id") + ":" + it.getString("session_id") }

    @After
    fun stop() = backend.stop()

    @Test
    fun startIdentifiesLoadsConfigAndStartsASession() {
        start(sessionTimeout = 45)
        val initData = BridgeSdk.initData!!
        // The session endpoint comes from the identification response, while the package id and
        // SDK version are the values start fills in.
        assertEquals(backend.url("v1/sessions"), initData.trackingSessionEventApi)
        assertEquals(application.packageName, initData.packageId)
        assertEquals(BridgeSdk.SDK_VERSION, initData.sdkVersion)
        val config = BridgeSdk.remoteConfig!!
        assertEquals(45, config.sessionTimeout)
        val post = backend.sessionPosts.single()
        assertEquals(listOf("sessionStart:${initData.sessionId}"), events())
        assertEquals(application.packageName, post.getString("package_id"))
        assertEquals("android", post.getString("platform"))
        // An hour of main-looper time runs the reload that start scheduled after its successful
        // load.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1))
        // The reload replaces the object with an equal copy: a different instance with the same
        // content.
        assertNotSame(config, BridgeSdk.remoteConfig)
        assertEquals(config, BridgeSdk.remoteConfig)
    }

    @Test
    fun wrongApiKeyStopsTheStart() {
        start(sessionTimeout = 45, apiKey = "other")
        // A rejected key ends start before session tracking begins, so nothing is posted.
        assertTrue(backend.sessionPosts.isEmpty())
    }

    @Test
    fun pauseShorterThanTheTimeoutKeepsTheSession() {
        start(sessionTimeout = 3600)
        // setup also resumes the activity, but with a 3600-second timeout neither resume ends the
        // first session, so only its start is posted.
        Robolectric.buildActivity(Activity::class.java).setup().pause().resume()
        assertEquals(1, backend.sessionPosts.size)
    }

    @Test
    fun pauseLongerThanTheTimeoutEndsTheSessionAndStartsANewOne() {
        start(sessionTimeout = 0)
        // With a zero timeout both resumes, the one in setup and the explicit one, end the current
        // session and start a new one, giving five posts over three ids.
        Robolectric.buildActivity(Activity::class.java).setup().pause().resume()
        val ids = backend.sessionPosts.map { it.getString("session_id") }.distinct()
        assertEquals(3, ids.size)
        assertEquals(listOf("sessionStart:${ids[0]}", "sessionEnd:${ids[0]}", "sessionStart:${ids[1]}",
            "sessionEnd:${ids[1]}", "sessionStart:${ids[2]}"), events())
        // The sessionEnd post carries session_length.
        assertTrue(backend.sessionPosts[1].has("session_length"))
    }
}
