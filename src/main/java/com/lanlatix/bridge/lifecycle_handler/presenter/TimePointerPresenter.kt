/*
 * Sends session tracking requests and uses a LifecycleHandler to end a session after a long enough
 * pause. init builds one request object that onResume and reset later change and send again.
 * Before init, both calls leave the request untouched, and onResume never reaches the handler.
 */
package com.lanlatix.bridge.lifecycle_handler.presenter

import com.google.gson.Gson
import com.lanlatix.bridge.async.TrackTimeExecutor
import com.lanlatix.bridge.common.Log
import com.lanlatix.bridge.dto.EventId
import com.lanlatix.bridge.dto.TimeTrackData
import com.lanlatix.bridge.dto.TimeTrackRequest
import com.lanlatix.bridge.lifecycle_handler.lifecycle.LifecycleHandler
import com.lanlatix.bridge.lifecycle_handler.lifecycle.LifecyclePointerHandler

internal class TimePointerPresenter : TimePresenter {

    private var timeTrackRequest: TimeTrackRequest? = null
    val tag = "PlayOn_PostbackSessions"

    var lifecycleHandler: LifecycleHandler = LifecyclePointerHandler()
    private var trackTimeExecutor: TrackTimeExecutor = TrackTimeExecutor(tag)

    override fun init( url: String, sessionTimeout: Int, timeTrackData: TimeTrackData ) {
        timeTrackRequest = TimeTrackRequest(url, sessionTimeout, timeTrackData)
        doInitRequest()
    }

    private fun doInitRequest() {
        timeTrackRequest?.let {
            // Only an explicit false from get() counts as a failure, and the request JSON is
            // logged either way.
            if ( trackTimeExecutor.execute(it).get() == false )
                Log.e(tag, "Error while executing timeTrackRequest")
            Log.i(tag, "Track request is: ${ Gson().toJson(timeTrackRequest) }")
        }
    }

    override fun onResume( onResetUnit: (() -> Unit)? ) {
        // Example with a timeout of 30: an inactive time of 12 only logs, while 45 sends
        // SESSION_END with sessionLength set to the active seconds. A null timeout does neither.
        timeTrackRequest?.let { request ->
            lifecycleHandler.onResume { activeTime, inActiveTime ->
                request.sessionTimeout?.let { timeout ->
                    if ( inActiveTime < timeout )
                        Log.d(tag, "inActiveTime time: $inActiveTime, but required time: $timeout, sessionId: ${request.data.sessionId}")
                    else {
                        request.data.sessionLength = activeTime
                        request.data.eventId = EventId.SESSION_END
                        if ( trackTimeExecutor.execute(request).get() == false )
                            Log.e(tag, "Error while executing timeTrackRequest")
                        else
                            Log.d(tag, "logged active time: $activeTime, inactive time is: $inActiveTime, timeout is: $timeout, sessionId: ${request.data.sessionId}")
                        Log.i(tag, "Track request is: ${Gson().toJson(request)}")
                        onResetUnit?.invoke()
                        // This runs inside the handler's own onResume callback. reset clears both
                        // trackers and onResume(null) restarts active tracking, then the outer
                        // onResume clears the inactive tracker and starts active tracking again.
                        lifecycleHandler.reset()
                        lifecycleHandler.onResume( null )
                    }
                }
            }
        }
    }

    override fun onPause() {
        lifecycleHandler.onPause()
    }

    override fun reset( sessionID: String ) {
        timeTrackRequest?.let { request ->
            request.data.eventId = EventId.SESSION_START
            // This changes the request built by init in place and leaves the lifecycle trackers as
            // they are.
            request.data.sessionId = sessionID
            request.data.sessionLength = null
        }
        doInitRequest()
    }
}
