/*
 * Contract for trackers that accumulate time between start and stop, read in seconds.
 */
package com.lanlatix.bridge.lifecycle_handler.tracker

interface TimeTracker {
  fun startTrack()

  fun stopTrack()

  fun getTimeElapsedInSeconds(): Long

  fun clearTime()
}
