package media.respawn.shared.authoring.drafts

import kotlin.ranges.coerceAtLeast
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.delay

/**
 * Drives a roster's engine to quiet. [sync] runs one pass; this loop then has
 * [waiting] report a [SyncOutcome.Wait] and sleeps it out against [clock]
 * before syncing again. [took] carries every outcome out. Nothing here
 * swallows cancellation.
 *
 * It returns the outcome that ends the drain, or null when [proceed] said stop
 * before the next pass. A [SyncOutcome.Stopped] outcome ends the drain unless
 * [stopped] says to repeat it, and a [SyncOutcome.Superseded] one ends it
 * unless [repeatSuperseded] is set. Every other outcome
 * ([SyncOutcome.Settled]/[SyncOutcome.Locked]/[SyncOutcome.Missing]/
 * [SyncOutcome.Submitted]/[SyncOutcome.Deleted]) finishes a drain.
 *
 * [failed] sees each [SyncOutcome.Failed] and answers whether to retry it; a
 * failure it declines to retry is returned.
 */
internal suspend fun syncUntilQuiet(
    sync: suspend () -> SyncOutcome,
    clock: () -> Long,
    repeatSuperseded: Boolean,
    failed: suspend (SyncOutcome.Failed) -> Boolean,
    proceed: suspend () -> Boolean = { true },
    took: suspend (SyncOutcome) -> Unit = {},
    waiting: suspend (atMillis: Long) -> Unit = {},
    stopped: suspend (SyncOutcome.Stopped) -> Boolean = { false },
): SyncOutcome? {
    while (true) {
        // This is checked before every pass, the first included, so a drain can end without
        // syncing at all.
        if (!proceed()) return null
        val outcome = sync()
        // Each outcome, Wait included, goes out before it is acted on.
        took(outcome)
        when (outcome) {
            is SyncOutcome.Wait -> {
                // The deadline is reported before the clock is read, so any time spent in waiting
                // is taken out of the sleep.
                waiting(outcome.atMillis)
                // A deadline already past would give a negative wait, so it is floored at zero:
                // atMillis 5000 at clock 4200 sleeps 800 ms, while at clock 5300 it syncs again at
                // once.
                val msToWait = (outcome.atMillis - clock()).coerceAtLeast(0L)
                delay(msToWait.toDuration(DurationUnit.MILLISECONDS))
                // Loop: sync again once the wait is over.
            }
            is SyncOutcome.Failed -> if (!failed(outcome)) return outcome
            SyncOutcome.Superseded -> if (!repeatSuperseded) return outcome
            is SyncOutcome.Stopped -> if (!stopped(outcome)) return outcome
            SyncOutcome.Settled,
            SyncOutcome.Locked,
            SyncOutcome.Missing,
            is SyncOutcome.Submitted,
            SyncOutcome.Deleted -> return outcome
        }
    }
}
