/*
 * Serializable value holding a session id, its creation and expiry instants, and a pushTag string,
 * with equality and copy generated by the data class.
 */
package media.respawn.shared.api.models

import kotlin.time.Instant
import kotlinx.serialization.Serializable

@Serializable
public data class AuthSession(
    val id: String,
    val createdAt: Instant,
    val expiresAt: Instant,
    val pushTag: String,
)
