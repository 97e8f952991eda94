/*
 * Single-method suspending callback that receives the rejected token, which may be null.
 */
package media.respawn.shared.net

fun interface SessionRevocationListener {
    suspend fun onSessionRevoked(rejectedToken: String?)
}
