/*
 * Drives EngagementTracker with the test scheduler's time source and a 3 s flush delay, so
 * advanceTimeBy decides when a batch goes out. The fake sink records each batch's post ids and
 * returns the queued answers in order, then Success. The tests cover a timed flush with
 * duplicates, a resend after a network failure, and an event that arrives while a full batch waits
 * to retry.
 */
package media.respawn.shared.feed

import java.io.IOException
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.test.TestScope
import kotlinx.coroutines.test.advanceTimeBy
import kotlinx.coroutines.test.runCurrent
import kotlinx.coroutines.test.runTest
import media.respawn.shared.api.models.EngagementBatch
import media.respawn.shared.api.models.PostEngagementEvent
import media.respawn.shared.api.models.PostEngagementEventSurface
import media.respawn.shared.net.ApiResult
import org.junit.Assert.assertEquals
import org.junit.Test

class EngagementTrackerTest {
    /**
     * Each entry in sent is one batch, listed as post ids in the order they were sent.
     */
    private class Sink(var answers: MutableList<ApiResult<Unit>> = mutableListOf()) : EngagementSink {
        val sent = mutableListOf<List<String>>()

        override suspend fun send(batch: EngagementBatch): ApiResult<Unit> {
            sent += batch.events.map { (it as PostEngagementEvent).postId }
            return answers.removeFirstOrNull() ?: ApiResult.Success(Unit)
        }
    }

    private fun TestScope.tracker(sink: Sink) =
        EngagementTracker(sink, backgroundScope, { _, _ -> }, testScheduler.timeSource, flushDelay = 3.seconds)

    @Test
    fun aBurstGoesOutAsOneBatchAfterTheFlushDelayWithRepeatsCountedOnce() = runTest {
        val sink = Sink()
        val tracker = tracker(sink)
        // The repeated impression of a appears only once in the batch.
        tracker.postImpression("a", PostEngagementEventSurface.HOME_FEED)
        tracker.postImpression("b", PostEngagementEventSurface.HOME_FEED)
        tracker.postImpression("a", PostEngagementEventSurface.HOME_FEED)
        advanceTimeBy(2.seconds)
        runCurrent()
        // At 2 s the 3 s flush delay has not yet passed, so nothing is sent.
        assertEquals(emptyList<List<String>>(), sink.sent)

        advanceTimeBy(2.seconds)
        runCurrent()
        // At 4 s the delay has passed, and a single batch goes out holding a and b.
        assertEquals(listOf(listOf("a", "b")), sink.sent)
    }

    @Test
    fun aBatchTheNetworkFailedIsSentAgainAfterThePause() = runTest {
        val sink = Sink(mutableListOf(ApiResult.NetworkFailure(IOException("offline"))))
        val tracker = tracker(sink)
        tracker.postClick("a")
        // flush sends right away without waiting for the delay, and the first answer fails.
        tracker.flush()
        runCurrent()
        assertEquals(listOf(listOf("a")), sink.sent)

        // Within 4 s the failed batch is sent again, and this time it gets Success.
        advanceTimeBy(4.seconds)
        runCurrent()
        assertEquals(listOf(listOf("a"), listOf("a")), sink.sent)
    }

    @Test
    fun anEventDuringTheRetryPauseOfAFullBatchWaitsForThePause() = runTest {
        val sink = Sink(mutableListOf(ApiResult.NetworkFailure(IOException("offline"))))
        val tracker = tracker(sink)
        // Reaching MAX_BATCH sends without waiting for the flush delay, and that first send fails.
        repeat(EngagementTracker.MAX_BATCH) { tracker.postClick("p$it") }
        runCurrent()
        assertEquals(1, sink.sent.size)

        tracker.postClick("late")
        runCurrent()
        // The late click is held back while the failed full batch waits out its pause.
        assertEquals(1, sink.sent.size)

        advanceTimeBy(4.seconds)
        runCurrent()
        // After the pause the full batch is resent on its own, and the late click follows as a
        // batch of one.
        assertEquals(listOf(EngagementTracker.MAX_BATCH, 1), sink.sent.drop(1).map { it.size })
    }
}
