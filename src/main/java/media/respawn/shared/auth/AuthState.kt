package media.respawn.shared.auth

/** UI-facing identity state. */
sealed interface AuthState {
    /** Auth state has not been observed yet. */
    data object Unknown : AuthState

    /** No account session. */
    data object Guest : AuthState

    /**
     * Signed in. [userId] identifies the user; [account], when present, must belong to that user.
     */
    data class SignedIn(
        val account: Account?,
        val userId: String? = account?.user?.id,
    ) : AuthState {
        init {
            // The default userId comes from the account, so SignedIn(account) always passes, and
            // SignedIn(null) has a null userId. Only an explicit mismatching userId throws.
            require(account == null || account.user.id == userId) {
                "The account's user is not $userId"
            }
        }
    }

    /** A session just ended; [end] tells how. */
    data class SessionEnded(val end: SessionEnd) : AuthState
}
