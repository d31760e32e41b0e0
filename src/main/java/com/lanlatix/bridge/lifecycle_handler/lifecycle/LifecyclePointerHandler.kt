/*
 * Measures active and paused time with two trackers whose roles swap on each pause and resume. On
 * resume the caller gets both elapsed values, then the inactive tracker is cleared and active
 * tracking restarts.
 */
package com.lanlatix.bridge.lifecycle_handler.lifecycle

import com.lanlatix.bridge.lifecycle_handler.tracker.TimePointerTracker
import com.lanlatix.bridge.lifecycle_handler.tracker.TimeTracker

internal class LifecyclePointerHandler : LifecycleHandler {

    private val inActiveTimeTracker: TimeTracker = TimePointerTracker()
    private val activeTimeTracker: TimeTracker = TimePointerTracker()

    init {
        activeTimeTracker.startTrack()
        inActiveTimeTracker.stopTrack()
    }

    override fun onPause() {
        inActiveTimeTracker.startTrack()
        activeTimeTracker.stopTrack()
    }

    override fun onResume( callback: (( activeTime: Long, inActiveTime: Long ) -> Unit)? ) {
        inActiveTimeTracker.stopTrack()
        callback?.invoke(activeTimeTracker.getTimeElapsedInSeconds(), inActiveTimeTracker.getTimeElapsedInSeconds())
        // The callback runs before clearTime, so it still sees the inactive time of the pause that
        // just ended.
        inActiveTimeTracker.clearTime()
        activeTimeTracker.startTrack()
    }

    override fun reset() {
        inActiveTimeTracker.clearTime()
        activeTimeTracker.clearTime()
    }


}
