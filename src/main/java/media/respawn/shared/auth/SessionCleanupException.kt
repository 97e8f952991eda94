package media.respawn.shared.auth

/**
 * The session ended, but clearing what it took with it failed. Every failure is in [failures] and
 * is also added as suppressed.
 */
class SessionCleanupException(
    val failures: List<Exception>,
) : Exception("The session clean-up failed in ${failures.size} step(s)") {
    init {
        failures.forEach(::addSuppressed)
    }
}
