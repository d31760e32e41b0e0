/*
 * Tests the SDK's shared pieces under Robolectric: the background task base class, the two session
 * time trackers, Parcel round trips of the data classes, NullValidator and StringUtils. Task
 * records each callback together with whether it ran on the main looper, so the order and the
 * thread are asserted in one list.
 */
package com.lanlatix.bridge

import android.os.Looper
import android.os.Parcel
import android.os.Parcelable
import com.lanlatix.bridge.common.AsyncTaskResultExecutor
import com.lanlatix.bridge.common.NullValidator
import com.lanlatix.bridge.common.util.StringUtils
import com.lanlatix.bridge.dto.InitData
import com.lanlatix.bridge.dto.TimeTrackData
import com.lanlatix.bridge.dto.TimeTrackRequest
import com.lanlatix.bridge.lifecycle_handler.tracker.TimeCounterTracker
import com.lanlatix.bridge.lifecycle_handler.tracker.TimePointerTracker
import java.time.Duration
import java.util.concurrent.CountDownLatch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class CommonTest {

    /**
     * The work is a lambda with Task as receiver, so it can call progress to publish from the
     * background.
     */
    private class Task(val work: Task.(Int) -> Int) : AsyncTaskResultExecutor<Int, Int, Int>() {
        val calls = mutableListOf<String>()
        private fun onMain() = Looper.myLooper() == Looper.getMainLooper()
        /**
         * Every test passes a value, so the !! holds.
         */
        override fun doInBackground(params: Int?) = work(params!!)
        override fun onProgressUpdate(progress: Int?) { calls += "progress $progress ${onMain()}" }
        override fun onPostExecute(result: Int?) { calls += "result $result ${onMain()}" }
        override fun onCancelled() { calls += "cancelled ${onMain()}" }
        fun progress(value: Int) = publishProgress(value)

        /**
         * Polls until the background side reports FINISHED, then idles the main looper so the
         * callbacks posted there run before the asserts.
         */
        fun finish() {
            while (status != Status.FINISHED) Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    private val mainLooper = shadowOf(Looper.getMainLooper())

    @Test
    fun backgroundTaskGivesItsResultAndCallsBackOnTheMainThread() {
        val task = Task { progress(1); it * 2 }
        assertEquals(AsyncTaskResultExecutor.Status.PENDING, task.status)
        // get waits only for the background result, 21 doubled to 42; the callbacks still wait for
        // the looper.
        assertEquals(42, task.execute(21).get())
        task.finish()
        assertEquals(listOf("progress 1 true", "result 42 true"), task.calls)
    }

    @Test
    fun backgroundTaskCancelledBeforeItsResultCallsOnCancelledAndDropsProgress() {
        val started = CountDownLatch(1)
        val release = CountDownLatch(1)
        // Two latches fix the timing: the cancel lands while the work is blocked, and only then
        // does the work resume and publish. The test expects that progress and the result are
        // dropped and only onCancelled runs.
        val task = Task { started.countDown(); release.await(); progress(1); it }
        val future = task.execute(1)
        started.await()
        task.cancel(false)
        release.countDown()
        task.finish()
        assertTrue(future.isCancelled)
        assertEquals(listOf("cancelled true"), task.calls)
    }

    @Test
    fun pointerTrackerAddsUpStartStopPairs() {
        val tracker = TimePointerTracker()
        // A stop with no start before it must add nothing for the total to come out as 3.
        tracker.stopTrack()
        repeat(2) {
            tracker.startTrack()
            // Moving the start back 1500 ms counts as 1.5 s elapsed without sleeping; two such
            // pairs make 3000 ms, read as 3 seconds.
            tracker.startTimeInMillis -= 1500
            tracker.stopTrack()
        }
        assertEquals(3, tracker.getTimeElapsedInSeconds())
        tracker.clearTime()
        assertEquals(0, tracker.getTimeElapsedInSeconds())
    }

    @Test
    fun counterTrackerCountsSecondsOnTheMainLooperUntilStopped() {
        val tracker = TimeCounterTracker()
        tracker.startTrack()
        // 3.5 s of looper time yields 3 whole seconds, and the 3 s after the stop add none, so
        // counting ends with stopTrack.
        mainLooper.idleFor(Duration.ofMillis(3500))
        tracker.stopTrack()
        mainLooper.idleFor(Duration.ofSeconds(3))
        assertEquals(3, tracker.getTimeElapsedInSeconds())
    }

    private fun <T : Parcelable> roundTrip(value: T, creator: Parcelable.Creator<T>): T {
        val parcel = Parcel.obtain()
        value.writeToParcel(parcel, 0)
        // Rewinding to position 0 makes the creator read from the first byte written, and the
        // parcel is recycled only after the read.
        parcel.setDataPosition(0)
        return creator.createFromParcel(parcel).also { parcel.recycle() }
    }

    @Test
    fun parcelablesSurviveARoundTrip() {
        // Null fields are included to check that they come back as null.
        val initData = InitData("s1", null, null, true, "url", "id", "pkg", "1.0")
        assertEquals(initData, roundTrip(initData, InitData.CREATOR))
        val data = TimeTrackData(initData).apply { eventId = null; sessionLength = 7 }
        assertEquals(data, roundTrip(data, TimeTrackData.CREATOR))
        val request = TimeTrackRequest("url", null, TimeTrackData(initData))
        assertEquals(request, roundTrip(request, TimeTrackRequest.CREATOR))
    }

    @Test
    fun nullValidatorTellsWhetherAnyFieldIsNullAndLogsEach() {
        assertFalse(NullValidator.checkObjectFieldsByNull(InitData(), "validator"))
        // A default InitData has no null fields. With two fields set to null the validator returns
        // true and logs one message per null field, each naming its field.
        assertTrue(NullValidator.checkObjectFieldsByNull(InitData(sessionId = null, country = null), "validator"))
        assertEquals(setOf("sessionId value is missing, something wrong", "country value is missing, something wrong"),
            ShadowLog.getLogsForTag("validator").map { it.msg }.toSet())
    }

    @Test
    fun inputStreamToStringJoinsLines() {
        // The lines are joined with their line breaks dropped, so lines a and b give ab.
        assertEquals("ab", StringUtils.inputStreamToString("a\nb\n".byteInputStream(), "test"))
    }
}
