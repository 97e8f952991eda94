package media.respawn.shared.auth

/** Why a callback was ignored. */
enum class IgnoredCallback {
    Malformed,
    NoPendingFlow,
    /**
     * The callback's state differs from the pending flow's, so it is ignored.
     */
    StateMismatch,
}
