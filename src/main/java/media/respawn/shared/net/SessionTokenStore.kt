/*
 * Single-method suspending source of a session token, which may return null.
 */
package media.respawn.shared.net

fun interface SessionTokenStore {
    suspend fun token(): String?
}
