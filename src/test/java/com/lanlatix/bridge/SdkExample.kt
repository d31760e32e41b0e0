/*
 * Starts the SDK against BackendStub with a one-second session timeout and prints the InitData and
 * config it got. It then pauses an activity for 1.5 s of real time and resumes it, prints every
 * post the backend received, and stops the server itself, since this class has no After hook.
 */
package com.lanlatix.bridge

import android.app.Activity
import com.lanlatix.bridge.stubs.BackendStub
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The README's example, the app's part: start the SDK against the stand-in backend, pause an
 * activity longer than the session timeout, resume it, and print what came back.
 */
@RunWith(RobolectricTestRunner::class)
class SdkExample {

    @Test
    fun run() {
        val backend = BackendStub("example-key", 1)
        BridgeSdk.start(RuntimeEnvironment.getApplication(), "example-key", backend.baseUrl, backend.configUrl)
        println("InitData: ${BridgeSdk.initData}")
        println("session_timeout: ${BridgeSdk.remoteConfig?.sessionTimeout}")
        val activity = Robolectric.buildActivity(Activity::class.java).setup().pause()
        Thread.sleep(1500)
        activity.resume()
        backend.sessionPosts.forEach { println("backend received: $it") }
        backend.stop()
    }
}
