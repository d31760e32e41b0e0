/*
 * Session tracking driven by pause and resume events, where reset restarts it under a new session
 * id.
 */
package com.lanlatix.bridge.lifecycle_handler.presenter

import com.lanlatix.bridge.dto.TimeTrackData

internal interface TimePresenter {

    fun init(url: String, sessionTimeout: Int, timeTrackData: TimeTrackData)
    fun onResume( onResetUnit: (() -> Unit)? = null )
    fun onPause()
    fun reset( sessionID: String ) // considering new sessionId is passed.
}
