package media.respawn.shared.authoring.post

import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds

/**
 * Work and retained-memory bounds for one document's history.
 *
 * @property typingPause pause after which later edits start a new step.
 */
public data class HistoryLimits(
    public val maxSteps: Int = 100,
    public val maxWeight: Long = 4_000_000,
    public val typingPause: Duration = 1.seconds,
) {
    init {
        // Zero is rejected too, including a zero typingPause.
        require(maxSteps > 0 && maxWeight > 0 && typingPause.isPositive()) {
            "History limits must be positive: $this"
        }
    }
}
