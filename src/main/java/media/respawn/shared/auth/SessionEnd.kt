package media.respawn.shared.auth

/** Why a session ended without the user signing out. */
sealed interface SessionEnd {
    /** The server refused the session's token. */
    data object Revoked : SessionEnd

    /** The stored session could no longer be read; [reason] names the loss. */
    data class StorageLost(val reason: String) : SessionEnd
}
