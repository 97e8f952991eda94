package media.respawn.app.authoring

import kotlin.ranges.coerceAtMost
import kotlin.time.Duration
import kotlin.time.Duration.Companion.minutes
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withTimeoutOrNull
import media.respawn.shared.authoring.drafts.Draft
import media.respawn.shared.authoring.drafts.DraftState
import media.respawn.shared.authoring.drafts.DraftSync
import media.respawn.shared.authoring.drafts.Drafts
import media.respawn.shared.authoring.drafts.SyncOutcome
import media.respawn.shared.authoring.drafts.syncUntilQuiet

/** Whether the draft still has something to send in its current state. */
internal fun Draft.isDue(): Boolean =
    when (state) {
        DraftState.Active -> hasUnsent
        DraftState.Submitting, DraftState.Deleting -> true
        // A state conflict is due only while site is null.
        DraftState.StateConflict -> site == null
        DraftState.Conflict, DraftState.Rejected, DraftState.Gone -> false
    }

/**
 * Sends each due draft through [DraftSync], with one running sync per draft.
 *
 * A failed send is not given up on: the draft pauses and tries again, first after [firstRetry] and
 * then after twice as long with each failure in a row, up to [maxRetry]. Coming back online resets
 * every draft's failure count and wakes those that are pausing.
 */
class DraftSender(
    private val drafts: Drafts,
    private val sync: DraftSync,
    private val online: StateFlow<Boolean>,
    private val clock: () -> Long,
    private val scope: CoroutineScope,
    private val firstRetry: Duration = DEFAULT_FIRST_RETRY,
    private val maxRetry: Duration = DEFAULT_MAX_RETRY,
) {
    private class DraftJob {
        /** Where in its pass the draft is. */
        var phase: Phase = Phase.Sending
        /**
         * Set when the draft is scheduled again while its pass runs.
         */
        var again = false
        /**
         * Failures in a row; cleared by any other outcome or by the network coming back.
         */
        var failures = 0

        /** Asked to try now: the network came back. */
        val retry = Channel<Unit>(Channel.CONFLATED)

        /** Failed and waiting for [retry] rather than running; in [DraftSending] a pause is a wake time. */
        var pausing = false
    }

    /** Where in its pass a draft is. */
    private sealed interface Phase {
        data object Sending : Phase

        /** Waiting until [atMillis] to try again. */
        data class Waiting(
            val atMillis: Long,
        ) : Phase
    }

    private val jobs = mutableMapOf<String, DraftJob>()
    private val lock = Mutex()

    private val mutableState = MutableStateFlow(DraftSending.Idle)
    val state: StateFlow<DraftSending> = mutableState.asStateFlow()

    init {
        require(firstRetry.isPositive() && maxRetry >= firstRetry) {
            "The pauses after a failure grow from a positive one: $firstRetry..$maxRetry"
        }
    }

    fun start(): Job =
        scope.launch {
            launch {
                // Seeded with the current value so the flow's first replayed value is not taken as
                // the network coming back.
                var wasOnline = online.value
                online.collect { now ->
                    if (now && !wasOnline) networkBack()
                    wasOnline = now
                }
            }

            drafts.observe().collect { records ->
                lock.withLock {
                    records
                        .filter(Draft::isDue)
                        .forEach { schedule(it.localId) }
                }
            }
        }

    /** The network is back: resets every draft's failure count and wakes those pausing after a failure. */
    private suspend fun networkBack() {
        lock.withLock {
            jobs.values.forEach { job ->
                job.failures = 0
                // Only pausing jobs are woken; the conflated channel holds at most one wake.
                if (job.pausing) job.retry.trySend(Unit)
            }
        }
    }

    /** Makes sure a sync of [localId] is running, or due to run again once the current one ends. */
    private fun schedule(localId: String) {
        val existing = jobs[localId]
        if (existing != null) {
            // Any number of schedules during a running pass fold into one extra pass.
            existing.again = true
            return
        }
        val job = DraftJob()
        // Registered before the launch so a later due record for the same draft finds it.
        jobs[localId] = job
        publish()
        // Launched in scope, not under the job that start returns.
        scope.launch { send(localId, job) }
    }

    private suspend fun send(
        localId: String,
        job: DraftJob,
    ) {
        while (true) {
            syncUntilQuiet(
                { sync.sync(localId) },
                clock,
                false,
                { _ ->
                    pauseAfterFailure(job)
                    // After the pause, the retry does not begin until the network is online; if it
                    // already is, this returns at once.
                    online.filter { it }.first()
                    true
                },
                {
                    enter(job, Phase.Sending)
                    true
                },
                { outcome -> if (outcome !is SyncOutcome.Failed) lock.withLock { job.failures = 0 } },
                { enter(job, Phase.Waiting(it)) },
            )

            // Checked under the same lock that schedule takes, so a draft scheduled after its sync
            // ends either sets again in time for another pass or finds the job gone and starts a
            // fresh one.
            lock.withLock { if (!continues(job, localId)) return }
        }
    }

    /**
     * Pauses after a failed send, up to the time the back-off asks for, and leaves early once the
     * network comes back.
     */
    private suspend fun pauseAfterFailure(
        job: DraftJob,
    ) {
        val pause: Duration
        lock.withLock {
            // The count before this failure picks the pause, so with defaults the pauses run 15s,
            // 30s, 1m, 2m, 4m, 8m, then 10m for every later failure in a row.
            val failures = job.failures.also { job.failures += 1 }
            pause = pauseAfter(failures)
            job.pausing = true
            // A back-on while this stage was running ran when the route was absent and changed nothing:
            // what it asks to be believed is that it is up now, and a stage that has only just failed is
            // not waiting out anything.
            job.retry.tryReceive()
            job.phase = Phase.Waiting(clock() + pause.inWholeMilliseconds)
            publish()
        }
        try {
            // Null on timeout; a retry signal ends the pause early.
            withTimeoutOrNull(pause) { job.retry.receive() }
        } finally {
            // In finally so a cancelled or timed-out pause never leaves the job marked as pausing.
            lock.withLock { job.pausing = false }
        }
    }

    /**
     * How long to wait after a failure that follows [failures] others in a row: doubling from
     * [firstRetry], capped at [maxRetry].
     */
    private fun pauseAfter(failures: Int): Duration {
        var pause = firstRetry
        repeat(failures) {
            // Stops doubling once the cap is reached, so a long run of failures costs no more
            // work.
            if (pause >= maxRetry) return maxRetry
            pause *= 2
        }
        return pause.coerceAtMost(maxRetry)
    }

    /**
     * Under [lock]: whether the draft's send runs another pass because it was scheduled again while
     * running; otherwise its job is dropped.
     */
    private fun continues(
        job: DraftJob,
        localId: String,
    ): Boolean =
        if (job.again) {
            job.again = false
            job.phase = Phase.Sending
            publish()
            true
        } else {
            jobs.remove(localId)
            publish()
            false
        }

    private suspend fun enter(
        job: DraftJob,
        phase: Phase,
    ) = lock.withLock {
        job.phase = phase
        publish()
    }

    /**
     * Publishes what the sender does now: it is sending while any draft is, and otherwise shows the
     * earliest time a waiting draft tries again.
     */
    private fun publish() {
        // Reads jobs, so callers hold lock.
        val phases = jobs.values.map { it.phase }
        mutableState.value =
            DraftSending(
                busy = phases.any { it == Phase.Sending },
                wakeAt = phases.filterIsInstance<Phase.Waiting>().minOfOrNull { it.atMillis },
            )
    }

    companion object {
        val DEFAULT_FIRST_RETRY = 15.seconds

        val DEFAULT_MAX_RETRY = 10.minutes
    }
}
