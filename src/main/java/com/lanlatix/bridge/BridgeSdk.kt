/*
 * One singleton holds the SDK's settings and results. start stores the app, key and base URL,
 * which the request code reads from here, then runs identification, the config load and session
 * tracking in that order. A failed identification makes start return early with nothing
 * registered. Config reloads are rescheduled on the main looper, and session handling runs from
 * the activity lifecycle callbacks.
 */
package com.lanlatix.bridge

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import com.lanlatix.bridge.async.ConfigRequest
import com.lanlatix.bridge.async.SendIdentificationExecutor
import com.lanlatix.bridge.common.Log
import com.lanlatix.bridge.dto.InitData
import com.lanlatix.bridge.dto.RemoteConfigData
import com.lanlatix.bridge.dto.Result
import com.lanlatix.bridge.dto.TimeTrackData
import com.lanlatix.bridge.lifecycle_handler.presenter.TimePointerPresenter

/**
 * The SDK's start: the app calls [start] once with its Application and api key. It identifies the
 * app to the backend, loads the remote config and reports the app's sessions.
 */
object BridgeSdk {

    const val SDK_VERSION = "1.0.0"
    private const val TAG = "BridgeSdk"
    /**
     * Lazy, so the Handler is built at the first config reschedule rather than when the object
     * loads.
     */
    private val handler by lazy { Handler(Looper.getMainLooper()) }

    /**
     * lateinit: reading it before start sets it throws UninitializedPropertyAccessException, which
     * includes appendAppInfo while building a URL.
     */
    internal lateinit var application: Application
    internal var apiKey = ""
    internal var baseUrl = ""

    /** Engine and custom attributes the app may set before [start]; sent with identification. */
    @JvmStatic var engineName = ""
    @JvmStatic var engineVersion = ""
    @JvmStatic var customAttributes: Map<String, String> = emptyMap()

    /**
     * Written only by start after a successful identification, so it stays null if every
     * identification has failed.
     */
    @JvmStatic var initData: InitData? = null
        private set
    @JvmStatic var remoteConfig: RemoteConfigData? = null
        private set

    /**
     * The base URL (ending in "/") and the config URL are the backend's, given by the caller.
     * Blocks until the identification and config requests have answered.
     */
    @JvmStatic
    fun start(application: Application, apiKey: String, baseUrl: String, configUrl: String) {
        this.application = application
        this.apiKey = apiKey
        this.baseUrl = baseUrl
        // With no InitData, start stops here: initData and remoteConfig keep their earlier values,
        // and no lifecycle callbacks are registered. That is why a wrong key yields no session
        // posts in the tests.
        val initData = identify() ?: return
        // The package id and SDK version are filled in locally rather than taken from the
        // response.
        initData.packageId = application.packageName
        initData.sdkVersion = SDK_VERSION
        this.initData = initData
        // A default config is set before the load, so a failed first load still leaves a config to
        // read from below.
        remoteConfig = RemoteConfigData()
        loadConfig(configUrl)

        val presenter = TimePointerPresenter()
        // The presenter gets the session endpoint (empty when the response had none), the timeout
        // read once from the config current at this moment, and tracking data built from the
        // InitData. A later reload therefore does not change the timeout passed here.
        presenter.init(initData.trackingSessionEventApi.orEmpty(), remoteConfig!!.sessionTimeout, TimeTrackData(initData))
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            // On resume the presenter is given a callback. When it invokes it, the SDK identifies
            // again and, on success, resets the presenter to the new session id. The tests see
            // this as sessionEnd followed by sessionStart with a fresh id after a pause longer
            // than the timeout.
            override fun onActivityResumed(activity: Activity) =
                presenter.onResume { identify()?.sessionId?.let { presenter.reset(it) } }

            // Only resume and pause drive sessions; the remaining callbacks are empty overrides
            // required by the interface.
            override fun onActivityPaused(activity: Activity) = presenter.onPause()
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }

    /**
     * Loads the remote config, keeping the last one when a load fails, and loads it again after
     * each wait that the request asks for.
     */
    private fun loadConfig(configUrl: String) {
        // ConfigRequest's callback receives a wait in seconds and posts the next load that far
        // ahead on the main looper; the tests show 3600 after a success and 30 after a failure. A
        // null result leaves remoteConfig untouched. A good result is re-parsed by Gson into a new
        // object, which is why the test finds an equal but distinct config after an hour.
        ConfigRequest({ seconds -> handler.postDelayed({ loadConfig(configUrl) }, seconds * 1000L) }, TAG)
            .execute(configUrl).get()
            ?.let { remoteConfig = Gson().fromJson(it.toString(), RemoteConfigData::class.java) }
    }

    /** Sends the identification request; null, logged, when it fails. */
    private fun identify(): InitData? =
        when (val result = SendIdentificationExecutor(TAG).execute(null).get()) {
            is Result.Success<*> -> Gson().fromJson(result.data.toString(), InitData::class.java)
            else -> {
                // The failure's toString carries its detail, such as error code 1000 and its
                // message.
                Log.w(TAG, "Identification failed: $result")
                null
            }
        }
}
