/*
 * Pause, resume and reset hooks for measuring active and inactive time.
 */
package com.lanlatix.bridge.lifecycle_handler.lifecycle

internal interface LifecycleHandler {
    fun onResume( callback: (( activeTime: Long, inActiveTime: Long ) -> Unit )? = null )
    fun onPause()
    fun reset()
}
