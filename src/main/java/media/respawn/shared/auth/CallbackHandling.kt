package media.respawn.shared.auth

/** The answer to a deep-link delivery: handled, or ignored with a reason. */
sealed interface CallbackHandling {
    data object Handled : CallbackHandling

    /**
     * The reason lets callers tell malformed links from stale or mismatched ones.
     */
    data class Ignored(val reason: IgnoredCallback) : CallbackHandling
}
