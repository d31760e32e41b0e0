/*
 * Runs one send under Robolectric and prints, rather than asserts, the JavaScript each web view
 * last evaluated and the key's tracker text. Two web views sit in the container and a third comes
 * only from the resolver, so the output shows which views the event reached and how many the
 * tracker counted.
 */
package com.ironsource.adqualitysdk.sdk.webbridge

import android.webkit.WebView
import android.widget.FrameLayout
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The README's web bridge example: a container with two web views and a resolver that gives one
 * more; one send, then what each web view received and the key's tracker.
 */
@RunWith(RobolectricTestRunner::class)
class WebBridgeExample {

    @Test
    fun run() {
        val context = RuntimeEnvironment.getApplication()
        val webViews = List(3) { WebView(context) }
        val container = FrameLayout(context).apply { addView(webViews[0]); addView(webViews[1]) }
        // The resolver ignores its key and always returns the third web view.
        val sender = AdViewEventSender { listOf(webViews[2]) }
        // Each Options setter returns the Options, so the settings chain into one argument: web
        // views on, per-key tracking, and a configured tag.
        sender.setOptions(sender.Options().setUseWebViews(true).setPerKey(true).setTag("example"))
        sender.send(container, "impression")
        webViews.forEachIndexed { i, webView ->
            println("web view $i received: ${shadowOf(webView).lastEvaluatedJavascript}")
        }
        println("tracker: ${sender.describe(container)}")
    }
}
