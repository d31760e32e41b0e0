/*
 * Tests the concrete sender under Robolectric through three things: what each WebView shadow last
 * evaluated, the tracker JSON parsed from describe, and the WebBridge log. The key is a container
 * holding a nested container with first, followed by a second WebView. That makes first the walk's
 * first view, while the resolver always adds a separate WebView.
 */
package com.ironsource.adqualitysdk.sdk.webbridge

import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class WebViewEventSenderTest {

    private val context = RuntimeEnvironment.getApplication()
    private val resolved = WebView(context)
    private val first = WebView(context)
    /**
     * first sits one level deeper than the other web view yet is found first, because the walk
     * finishes the nested container before moving on.
     */
    private val key = container(container(first), WebView(context))
    private val sender = AdViewEventSender { listOf(resolved) }

    private fun container(vararg children: View) = FrameLayout(context).apply { children.forEach(::addView) }

    private fun options() = sender.Options().setUseWebViews(true)

    private fun js(webView: WebView) = shadowOf(webView).lastEvaluatedJavascript

    private fun tracker(key: View) = JSONObject(sender.describe(key))

    private fun logged() = ShadowLog.getLogsForTag("WebBridge").map { it.msg }

    @Test
    fun sendGoesToTheFirstWebViewOfTheKeyAndTracksPerKeyOrShared() {
        // Per-key tracking with appendHash: the tracker's tag becomes first's hashCode in hex
        // instead of the given tag.
        sender.setOptions(options().setPerKey(true).setAppendHash(true))
        sender.sendInternal(JSONObject().put("name", "impression"), key, "tag")
        assertEquals("window.postMessage({\"name\":\"impression\"}, '*');", js(first))
        assertNull(js(resolved))
        // Three views are tracked, the two under the key plus the resolved one, though only first
        // receives the event.
        assertEquals(3, tracker(key).getInt("views"))
        assertEquals(Integer.toHexString(first.hashCode()), tracker(key).getString("tag"))
        val otherFirst = WebView(context)
        val other = container(otherFirst)
        // The other key gets its own tracker whose hash tag comes from its own first web view, and
        // key's tracker keeps its tag.
        sender.send(other, "other")
        assertEquals(Integer.toHexString(otherFirst.hashCode()), tracker(other).getString("tag"))
        assertEquals(Integer.toHexString(first.hashCode()), tracker(key).getString("tag"))

        // Without perKey the tracker is shared, so the send for other overwrites the tag seen
        // through key.
        sender.setOptions(options())
        sender.send(key, "a")
        sender.send(other, "b")
        assertEquals("b", tracker(key).getString("tag"))
    }

    @Test
    fun runOnMainDeliversOnceTheMainLooperRuns() {
        sender.setOptions(options().setRunOnMain(true))
        // With runOnMain nothing is evaluated until the main looper idles. Then the event arrives
        // and the views are tracked just as in a direct send, and send's event has no fields,
        // hence {}.
        sender.send(key, "tag")
        assertNull(js(first))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("window.postMessage({}, '*');", js(first))
        assertEquals(3, tracker(key).getInt("views"))
    }

    @Test
    fun withoutWebViewsTheEventHasNoTargetAndALaterLayoutSendsReady() {
        // With web views off nothing is searched, so no view gets the event, the tracker holds
        // none, and the event is logged against the key's description.
        sender.setOptions(options().setUseWebViews(false))
        sender.send(key, "off")
        assertNull(js(first))
        assertEquals(0, tracker(key).getInt("views"))
        assertTrue(logged().single().startsWith("event {} for "))

        val empty = FrameLayout(context)
        // With no resolver and an empty container there is no web view, so this send is logged as
        // the second entry. The container's later layout adds a third entry: the tagged ready
        // event with no target.
        val noResolver = AdViewEventSender(null)
        noResolver.setOptions(noResolver.Options().setUseWebViews(true))
        noResolver.send(empty, "ready")
        assertEquals(2, logged().size)
        empty.layout(0, 0, 10, 10)
        assertTrue(logged()[2].startsWith("event {\"tag\":\"ready\"} for "))
    }

    @Test
    fun publicDispatchGoesToTheGivenWebView() {
        // dispatch skips finding and tracking and delivers straight to the WebView given.
        sender.dispatch(JSONObject().put("a", 1), first, key)
        assertEquals("window.postMessage({\"a\":1}, '*');", js(first))
    }

    @Test
    fun describeGivesTheKeysTrackerWithItsOptions() {
        val options = options().setTag("configured").setKeys(listOf("k")).setRequireTag(true).setTrackLoads(true)
        // Passing null to setExtraKeys leaves the earlier list in place rather than clearing it.
        options.setExtraKeys(listOf("x")).setExtraKeys(null)
        assertEquals(listOf("x"), options.extraKeys)
        sender.setOptions(options)
        sender.send(key, "tag")
        val tracker = tracker(key)
        assertEquals("configured", tracker.getString("configuredTag"))
        assertEquals("[\"k\"]", tracker.getJSONArray("keys").toString())
        // requireTag shows in the tracker as hasValidTag.
        assertTrue(tracker.getBoolean("hasValidTag"))
        assertTrue(tracker.getBoolean("trackLoads"))
        // The tracker records the send's own tag, while the configured tag stays in configuredTag.
        assertEquals("tag", tracker.getString("tag"))
    }
}
