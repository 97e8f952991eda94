package media.respawn.shared.feed

import kotlin.time.ComparableTimeMark
import kotlin.time.Duration
import kotlin.time.Duration.Companion.hours
import kotlin.time.Duration.Companion.minutes
import kotlin.time.Duration.Companion.seconds
import kotlin.time.TimeSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import media.respawn.shared.api.models.EngagementBatch
import media.respawn.shared.api.models.EngagementEvent
import media.respawn.shared.api.models.PostEngagementEvent
import media.respawn.shared.api.models.PostEngagementEventSurface
import media.respawn.shared.api.models.PostEngagementEventType
import media.respawn.shared.api.models.TestEngagementEvent
import media.respawn.shared.api.models.TestEngagementEventSurface
import media.respawn.shared.api.models.TestEngagementEventType
import media.respawn.shared.net.ApiErrorCode
import media.respawn.shared.net.ApiResult

/** Share of a post on screen that counts as a real impression. */
const val IMPRESSION_VISIBLE_FRACTION = 0.5f

/**
 * Collects the [EngagementEvent]s of the feeds and sends them to the server — batched, over
 * capped retries, dropping only what the server refuses for good.
 *
 * The tracker sends best-effort and drops whatever the server refuses for good — no local event
 * store, no outbox. Within the life of the process an event seen again in a short window is
 * counted once, and a batch the network failed is retried with briefly-widening pauses — all
 * capped.
 *
 * Written against [media.respawn.shared.feed.EngagementSink].
 */
class EngagementTracker(
    private val sink: EngagementSink,
    private val scope: CoroutineScope,
    private val report: (message: String, cause: Throwable?) -> Unit,
    private val timeSource: TimeSource.WithComparableMarks = TimeSource.Monotonic,
    /**
     * How long events wait so a burst of scrolling becomes one batch rather than one request per
     * card.
     */
    private val flushDelay: Duration = 3.seconds,
) {
    /** Accepted events waiting to be sent. */
    private val queue = ArrayDeque<EngagementEvent>()

    /** The time each event was last accepted — the dedup window reads it. */
    private val queuedAt = mutableMapOf<EngagementEvent, ComparableTimeMark>()

    /**
     * Guards every state change of the tracker: the queue, the dedup map, the timers and the
     * retry pause.
     */
    internal val lock = Mutex()

    /** How long the next batch the network fails waits — widens across failures, narrows on success. */
    private var retryDelay = flushDelay

    /** The timed flush, while it waits. */
    private var timer: Job? = null

    /** True while [timer] holds a re-queued batch back for its retry pause. */
    private var retryPending = false

    /** The flush in progress — there is at most one, since only the lock-holder starts it. */
    private var sending: Job? = null

    /** Until when the server's rate limit holds; nothing is sent before then. */
    private var pausedUntil: ComparableTimeMark? = null

    fun postImpression(
        postId: String,
        surface: PostEngagementEventSurface,
    ) = post(postId, surface, PostEngagementEventType.IMPRESSION)

    fun postClick(
        postId: String,
        surface: PostEngagementEventSurface = PostEngagementEventSurface.HOME_FEED,
    ) = post(postId, surface, PostEngagementEventType.CLICK)

    fun postExpansion(postId: String) = post(postId, PostEngagementEventSurface.ARTICLE_INFINITE, PostEngagementEventType.EXPANSION)

    fun testImpression(slot: TestSlotRef) = test(slot, TestEngagementEventType.IMPRESSION)

    fun testClick(slot: TestSlotRef) = test(slot, TestEngagementEventType.CLICK)

    /** Sends the queue now instead of waiting out the flush delay. */
    fun flush() = locked { startSending() }

    /**
     * The connection came back: send what the outage kept now, and reset the widened retry pause.
     */
    fun onNetworkAvailable() =
        locked {
            // Clears the widened retry pause so the next failure waits only flushDelay.
            retryDelay = flushDelay
            startSending()
        }

    private fun post(
        postId: String,
        surface: PostEngagementEventSurface,
        type: PostEngagementEventType,
    ) {
        if (postId.length !in ID_LENGTH) {
            report("Engagement of post '$postId' not sent: the id is not 1..64 characters", null)
            return
        }
        enqueue(PostEngagementEvent(postId = postId, surface = surface, type = type))
    }

    private fun test(
        slot: TestSlotRef,
        type: TestEngagementEventType,
    ) {
        // Unknown surface values give null and are reported below, after the id check.
        val surface = TestEngagementEventSurface.fromValue(slot.surface)
        if (slot.testId.length !in ID_LENGTH) {
            report("Engagement of test '${slot.testId}' not sent: the id is not 1..64 characters", null)
            return
        }
        if (surface == null) {
            report("Engagement of test '${slot.testId}' not sent: surface '${slot.surface}' is unknown", null)
            return
        }
        if (slot.position !in TEST_POSITIONS) {
            report("Engagement of test '${slot.testId}' not sent: position ${slot.position} is out of 0..7", null)
            return
        }
        enqueue(
            TestEngagementEvent(
                testId = slot.testId,
                surface = surface,
                position = slot.position,
                type = type,
            ),
        )
    }

    private fun enqueue(event: EngagementEvent) =
        locked {
            val now = timeSource.markNow()
            // Forget events whose dedup window has passed; one still inside its window is counted once.
            queuedAt.entries.removeAll { now - it.value >= dedupWindowOf(it.key) }
            // A duplicate inside its window is dropped and does not renew its mark, so the window
            // runs from the first acceptance.
            if (event in queuedAt) return@locked
            queuedAt[event] = now
            queue.addLast(event)
            // Bounded outbox: past MAX_QUEUE the oldest events are dropped.
            trimQueue()
            // A running timer is not restarted, so the flush delay counts from the first event of
            // a burst.
            if (queue.size >= MAX_BATCH && !retryPending) startSending() else scheduleFlush(flushDelay)
        }

    private fun locked(block: () -> Unit) {
        // UNDISPATCHED means the block runs before this returns if the lock is free; otherwise the
        // caller returns and the block runs once the lock is taken, so callers never block.
        scope.launch(start = CoroutineStart.UNDISPATCHED) { lock.withLock(action = block) }
    }

    /** Drops the oldest over [MAX_QUEUE] and reports it: a running loss is never a silent one. */
    private fun trimQueue() {
        val overflow = queue.size - MAX_QUEUE
        if (overflow <= 0) return

        repeat(overflow) { queue.removeFirst() }
        report("Engagement queue is full ($MAX_QUEUE events): dropped the $overflow oldest", null)
    }

    private fun scheduleFlush(after: Duration) {
        // No timer while a send runs: sendAll keeps taking batches until the queue is empty.
        if (timer?.isActive == true || sending != null) return

        timer = launchTimer(after)
    }

    private fun launchTimer(after: Duration): Job =
        scope.launch {
            delay(after)
            lock.withLock { startSending() }
        }

    /**
     * Starts sending the queue, starting no second flusher while one runs; a pause the rate limit
     * set is waited out first.
     */
    internal fun startSending() {
        if (sending != null || queue.isEmpty()) return

        val pausedUntil = pausedUntil
        if (pausedUntil != null && pausedUntil.hasNotPassedNow()) {
            // While the pause is in the future, elapsedNow() is negative, so its negation is the
            // time left: a mark 20s ahead gives a 20s timer.
            scheduleFlush(-pausedUntil.elapsedNow())
            return
        }

        // Sending now makes the pending timed flush redundant.
        timer?.cancel()
        retryPending = false

        sending =
            scope.launch {
                sendAll()
            }
    }

    /**
     * Sends successive batches of the queue, sequentially, in chunks of at most [MAX_BATCH].
     *
     * The send runs without holding the lock, so producers are not blocked for the round trip.
     */
    private suspend fun sendAll() {
        while (true) {
            val batch =
                lock.withLock {
                    if (queue.isEmpty()) {
                        // Cleared under the lock that enqueue holds, so any event queued before
                        // this point is taken by this loop or meets a null sending and schedules
                        // its own flush.
                        sending = null
                        return
                    }
                    // Takes the oldest events first, so batches go out in arrival order.
                    List(minOf(queue.size, MAX_BATCH)) { queue.removeFirst() }
                }

            val result = sink.send(EngagementBatch(events = batch))
            val waitBeforeRetry = outcomeOf(batch, result) ?: continue
            lock.withLock {
                // Reversed addFirst puts the batch back at the head in its original order, ahead
                // of events queued during the send: batch [a, b] and queue [c] become [a, b, c].
                for (event in batch.asReversed()) queue.addFirst(event)
                // Events re-queued at the head are the oldest, so an overflow here drops them
                // first.
                trimQueue()
                sending = null
                // The retry pause replaces any shorter pending timer rather than being skipped by
                // scheduleFlush.
                timer?.cancel()
                timer = launchTimer(waitBeforeRetry)
                retryPending = true
            }
            return
        }
    }

    /**
     * Reads what a send came back with. `null` means go on with the next batch (sent, which resets
     * the widened pause; or refused for good and dropped). A non-null value is the pause after
     * which the re-queued batch is sent again: the rate limit's pause, or the briefly-widening
     * pause after a network failure or 5xx.
     */
    private suspend fun outcomeOf(
        batch: List<EngagementEvent>,
        result: ApiResult<Unit>,
    ): Duration? {
        if (result is ApiResult.Success) {
            // A success resets the widened pause to flushDelay.
            lock.withLock { retryDelay = flushDelay }
            return null
        }
        if (result is ApiResult.Error && result.error.code == ApiErrorCode.RATE_LIMITED) {
            // Without a server hint, the rate-limit pause is 60 seconds.
            val pause = result.error.retryAfterSeconds?.seconds ?: DEFAULT_RATE_LIMIT_PAUSE
            // Also holds back flush, onNetworkAvailable and a full batch until the pause has
            // passed.
            lock.withLock { pausedUntil = timeSource.markNow() + pause }
            return pause
        }
        // Rate limits are handled above, so this drops every other error below 500.
        if (result !is ApiResult.NetworkFailure && !result.isServerFailure()) {
            // Any other failure is permanent for this batch: it is dropped, not retried.
            report("Engagement batch of ${batch.size} events refused, dropped: $result", null)
            return null
        }
        // Network failure or 5xx: retried after the current pause, which doubles up to MAX_RETRY_DELAY.
        return lock.withLock {
            val wait = retryDelay
            // The wait returned is the pause before doubling: with a 3s flushDelay, failures wait
            // 3, 6, 12, 24, 48, 96, 192s, then 300s each.
            retryDelay = (retryDelay * 2).coerceAtMost(MAX_RETRY_DELAY)
            wait
        }
    }

    private fun ApiResult<Unit>.isServerFailure(): Boolean {
        if (this is ApiResult.Error) return error.status >= SERVER_ERRORS

        return this is ApiResult.ProtocolViolation && status >= SERVER_ERRORS
    }

    /** Impressions are deduplicated over a shorter window than actions. */
    private fun dedupWindowOf(event: EngagementEvent): Duration =
        if (
            (event is PostEngagementEvent && event.type == PostEngagementEventType.IMPRESSION) ||
            (event is TestEngagementEvent && event.type == TestEngagementEventType.IMPRESSION)
        ) {
            IMPRESSION_WINDOW
        } else {
            ACTION_WINDOW
        }

    companion object {
        /** Most events sent in one batch. */
        const val MAX_BATCH = 50

        /** Most events held before the oldest are dropped. */
        const val MAX_QUEUE = 500

        private const val SERVER_ERRORS = 500

        val MAX_RETRY_DELAY = 5.minutes

        private val IMPRESSION_WINDOW = 30.minutes
        private val ACTION_WINDOW = 6.hours
        private val DEFAULT_RATE_LIMIT_PAUSE = 60.seconds
        private val ID_LENGTH = 1..64

        /** Valid slot positions of a test. */
        private val TEST_POSITIONS = 0..7
    }
}
