package media.respawn.shared.auth

import kotlin.time.Instant

/**
 * Proof of a fresh reauthentication, valid until [expiresAt]. [toString] keeps [value] out of
 * logs.
 */
data class ReauthToken(
    val value: String,
    val expiresAt: Instant,
) {
    override fun toString(): String = "ReauthToken(expiresAt=$expiresAt)"
}
