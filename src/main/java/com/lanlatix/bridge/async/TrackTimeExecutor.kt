/*
 * Sends a time-tracking request to a server as an HTTPS JSON POST in the background and reports
 * whether the server accepted it. doInBackground opens a connection to the request's url and
 * writes its data, converted to JSON by Gson, as the body. It then maps the response code to a
 * Boolean. Any exception yields false, and a connection that was opened is disconnected in the
 * finally block.
 */
package com.lanlatix.bridge.async

import android.os.Build
import com.google.gson.Gson
import com.lanlatix.bridge.common.AsyncTaskResultExecutor
import com.lanlatix.bridge.common.Log
import com.lanlatix.bridge.common.TLSSocketFactory
import com.lanlatix.bridge.common.util.StringUtils
import com.lanlatix.bridge.dto.TimeTrackRequest
import java.net.URL
import java.nio.charset.Charset
import javax.net.ssl.HttpsURLConnection

class TrackTimeExecutor(
    private val TAG: String
) : AsyncTaskResultExecutor<TimeTrackRequest, Void, Boolean>() {

    /**
     * Returns true only when the server answers 200 and the body reads to a non-null string. A
     * null request or url makes the URL constructor throw, and the catch below turns that into
     * false.
     */
    override fun doInBackground(timeTrackRequest: TimeTrackRequest?): Boolean {
        Log.d(TAG, "TrackTimeAsyncTask: ${timeTrackRequest?.url}")
        var urlConnection: HttpsURLConnection? = null
        try {
            val url = URL(timeTrackRequest?.url)
            // This cast fails for a non-HTTPS URL, which reaches the catch and returns false.
            urlConnection = url.openConnection() as HttpsURLConnection
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                // use the custom TLS socket factory on pre-Lollipop devices
                try {
                    // If building the factory fails, the error is only logged and the request goes
                    // on with the default factory.
                    urlConnection.sslSocketFactory = TLSSocketFactory()
                } catch (e: Exception) {
                    Log.w(TAG, e.message)
                }
            }

            // Both timeouts are in milliseconds, so connecting may take up to 15 s and each read
            // up to 10 s.
            urlConnection.readTimeout = 10000
            urlConnection.connectTimeout = 15000
            urlConnection.requestMethod = "POST"
            urlConnection.setRequestProperty("Content-Type", "application/json; utf-8")
            urlConnection.setRequestProperty("Accept", "application/json")
            urlConnection.doOutput = true
            val gson = Gson()
            // Null data is serialized as the JSON text "null" rather than skipped.
            val timeTrackData: String = gson.toJson(timeTrackRequest?.data)
            // use closes the output stream after the body is written, even if write throws.
            urlConnection.outputStream.use { os ->
                val input = timeTrackData.toByteArray(Charset.forName("utf-8"))
                os.write(input, 0, input.size)
            }
            urlConnection.connect()

            val responseCode = urlConnection.responseCode
            return when (responseCode) {
                HttpsURLConnection.HTTP_OK -> {
                    Log.d(TAG, "Request Code: $responseCode")
                    // The body is read only to confirm that it arrives, and its content is then
                    // discarded.
                    StringUtils.inputStreamToString(urlConnection.inputStream, TAG) != null
                }
                HttpsURLConnection.HTTP_UNAUTHORIZED -> {
                    Log.w(TAG, "exception TrackTimeAsyncTask, API_KEY error")
                    false
                }
                else -> {
                    Log.w(
                        TAG,
                        "exception TrackTimeAsyncTask, something went wrong, response code is: $responseCode"
                    )
                    false
                }
            }
        } catch (e: Exception) {
            Log.w(TAG, e, "exception TrackTimeAsyncTask event")
            return false
        } finally {
            urlConnection?.disconnect()
        }
    }
}
