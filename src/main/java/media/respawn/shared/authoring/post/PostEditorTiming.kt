package media.respawn.shared.authoring.post

import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds

/**
 * How an editor paces itself through time. Both pauses must be positive.
 */
data class PostEditorTiming(
    val presenceInterval: Duration = PostPresence.DEFAULT_INTERVAL,
    /** The pause before retrying after a failed attempt. */
    val retryAfterFailure: Duration = 15.seconds,
    val history: HistoryLimits = HistoryLimits(),
) {
    init {
        // A zero or negative pause throws IllegalArgumentException at construction, so an editor
        // never receives such timing.
        require(presenceInterval.isPositive() && retryAfterFailure.isPositive()) {
            "Pauses must be positive: $this"
        }
    }
}
