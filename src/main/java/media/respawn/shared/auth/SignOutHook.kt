package media.respawn.shared.auth

/**
 * Runs around a sign-out: [beforeSignOut] before the session is revoked and cleared, and
 * [afterSignOut] once it is over, whether or not it succeeded.
 */
interface SignOutHook {
    suspend fun beforeSignOut()

    fun afterSignOut()
}
