/*
 * Counts seconds with a runnable that re-posts itself every 1000 ms on a main-looper handler,
 * incrementing a counter under the instance lock. Stopping removes pending ticks but keeps the
 * count, so a later start resumes it.
 */
package com.lanlatix.bridge.lifecycle_handler.tracker

import android.os.Handler
import android.os.Looper

class TimeCounterTracker : TimeTracker {
  @Volatile
  private var timeElapsed: Long = 0
  private val looper: Looper = Looper.getMainLooper()
  private var handler: Handler = Handler(looper)
  private val delayMillis: Long = 1000
  private lateinit var runnable: Runnable

  init {
    // Counts one tick per delayMillis by re-posting itself on the main looper
    runnable = object : Runnable {
      override fun run() {
        increment()
        handler.postDelayed(this, delayMillis)
      }
    }
  }

  override fun startTrack() {
    // The first tick arrives one full delay after start.
    handler.postDelayed(runnable, delayMillis)
  }

  override fun stopTrack() {
    handler.removeCallbacks(runnable)
  }

  @Synchronized
  override fun getTimeElapsedInSeconds(): Long {
    return timeElapsed
  }

  @Synchronized
  override fun clearTime() {
    timeElapsed = 0
  }

  @Synchronized
  fun increment() {
    timeElapsed++
  }
}
