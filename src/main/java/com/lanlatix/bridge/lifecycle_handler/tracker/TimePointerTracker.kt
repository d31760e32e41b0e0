/*
 * Sums wall-clock spans between startTrack and stopTrack into a millisecond total, reported as
 * whole seconds. Each counted stop zeroes the start, so a repeated stop adds nothing.
 */
package com.lanlatix.bridge.lifecycle_handler.tracker

import java.util.Date

class TimePointerTracker : TimeTracker {
  var startTimeInMillis: Long = 0
  var endTimeInMillis: Long = 0
  private var timeTotalInMillis: Long = 0

  override fun startTrack() {
    startTimeInMillis = getCurrentTime()
    endTimeInMillis = 0
  }

  override fun stopTrack() {
    endTimeInMillis = getCurrentTime()
    // A zero start means not started since construction, clearTime or the last stop, so nothing
    // is added.
    if (endTimeInMillis == 0L || startTimeInMillis == 0L) return

    val timeElapsedInMillis = endTimeInMillis - startTimeInMillis
    // A negative span, as when the clock moves back, is dropped and the start is kept.
    if (timeElapsedInMillis < 0) return

    timeTotalInMillis += timeElapsedInMillis
    startTimeInMillis = 0
  }

  override fun getTimeElapsedInSeconds(): Long {
    // Truncates, so 2999 ms gives 2.
    return timeTotalInMillis / 1000
  }

  override fun clearTime() {
    startTimeInMillis = 0
    endTimeInMillis = 0
    timeTotalInMillis = 0
  }

  private fun getCurrentTime(): Long {
    return Date().time
  }
}
