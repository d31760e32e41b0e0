/*
 * Each call appends to one shared builder, so a caller starts with initUrlString, which empties
 * the builder, then adds the pairs it needs and reads the text with getFinalUrlString. The first
 * pair gets '?' and each later pair '&'. That choice depends only on whether the text so far
 * contains a '?'.
 */
package com.lanlatix.bridge

import android.os.Build
import java.net.URLEncoder
import java.util.UUID

/**
 * Builds a request URL from the start's settings: the base URL and a path, then `name=value`
 * pairs with encoded values.
 */
class BaseUrlGenerator {

    private val url = StringBuilder()

    fun initUrlString(path: String) {
        url.setLength(0)
        url.append(BridgeSdk.baseUrl).append(path)
    }

    private fun append(name: String, value: Any?) {
        // Because the test looks for any '?', a base URL or path that already carries a query
        // makes even the first pair use '&'.
        url.append(if (url.contains('?')) '&' else '?').append(name).append('=')
            .append(URLEncoder.encode(value.toString(), "UTF-8"))
    }

    fun appendApiKey() = append("api_key", BridgeSdk.apiKey)

    fun appendAppInfo() {
        val application = BridgeSdk.application
        append("package_name", application.packageName)
        append("app_version", application.packageManager.getPackageInfo(application.packageName, 0).versionName)
    }

    /**
     * A new random UUID is drawn on each call, so each identification request carries its own id.
     */
    fun appendFreshRequestID() = append("request_id", UUID.randomUUID())

    fun appendSDKInfo() {
        append("sdk_version", BridgeSdk.SDK_VERSION)
        append("platform", "android")
        append("os_version", Build.VERSION.RELEASE)
    }

    fun appendEngineInfo() {
        append("engine_name", BridgeSdk.engineName)
        append("engine_version", BridgeSdk.engineVersion)
    }

    fun appendCustomAttributes() = BridgeSdk.customAttributes.forEach { (name, value) -> append(name, value) }

    fun getFinalUrlString() = url.toString()
}
