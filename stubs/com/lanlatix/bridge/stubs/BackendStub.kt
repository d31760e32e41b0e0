/*
 * Answers HTTPS requests on localhost by path alone: initialize checks the api key and returns a
 * new random session id on every call, config returns the fixed timeout, and session posts are
 * stored and answered with an empty object.
 */
package com.lanlatix.bridge.stubs

import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import javax.net.ssl.HttpsURLConnection
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate
import org.json.JSONObject

/**
 * Stand-in for the SDK's backend, which can't be had here: an HTTPS server on localhost, built on
 * okhttp's MockWebServer, that answers from what it is asked. v1/initialize checks the api key it
 * was started with and gives a fresh session id and a tracking URL back at itself; the config path
 * gives the session_timeout it was started with; session posts are kept in order.
 */
class BackendStub(private val apiKey: String, private val sessionTimeout: Int) : Dispatcher() {

    private val server = httpsServer().apply { dispatcher = this@BackendStub; start() }

    /** The session posts received, as sent. */
    val sessionPosts: MutableList<JSONObject> = CopyOnWriteArrayList()

    val baseUrl get() = url("")
    val configUrl get() = url("config")

    fun url(path: String) = "https://localhost:${server.port}/$path"

    fun stop() = server.shutdown()

    override fun dispatch(request: RecordedRequest): MockResponse {
        val url = request.requestUrl!!
        return when (url.encodedPath) {
            "/v1/initialize" ->
                if (url.queryParameter("api_key") != apiKey) MockResponse().setResponseCode(401)
                else json(JSONObject().put("session_id", UUID.randomUUID().toString())
                    .put("tracking_session_event_api", url("v1/sessions")))
            "/config" -> json(JSONObject().put("session_timeout", sessionTimeout))
            "/v1/sessions" -> {
                sessionPosts.add(JSONObject(request.body.readUtf8()))
                json(JSONObject())
            }
            else -> MockResponse().setResponseCode(404)
        }
    }

    private fun json(body: JSONObject) = MockResponse().setBody(body.toString())

    companion object {
        private val certificate = HeldCertificate.Builder().addSubjectAlternativeName("localhost").build()

        /**
         * A MockWebServer serving HTTPS on localhost. This JVM's HttpsURLConnection is set to trust
         * its certificate: the caller's setup, which the SDK leaves to the app.
         */
        @JvmStatic
        fun httpsServer(): MockWebServer {
            HttpsURLConnection.setDefaultSSLSocketFactory(HandshakeCertificates.Builder()
                .addTrustedCertificate(certificate.certificate).build().sslSocketFactory())
            return MockWebServer().apply {
                useHttps(HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), false)
            }
        }
    }
}
