package media.respawn.shared.auth

/** How a sign-out ended. The device is signed out either way. */
sealed interface SignOutResult {
    /** The server revoked the session, or no longer accepted it. */
    data object Revoked : SignOutResult

    /** The server did not revoke the session ([reason]); it was ended on this device only. */
    data class LocalOnly(val reason: AuthFailure) : SignOutResult
}
