/*
 * Serializable record of one session: its id, creation, update and expiry instants, a nullable
 * user agent, and a current flag.
 */
package media.respawn.shared.api.models

import kotlin.time.Instant
import kotlinx.serialization.Serializable

@Serializable
data class DeviceSession(
    val id: String,
    val createdAt: Instant,
    val updatedAt: Instant,
    val expiresAt: Instant,
    val userAgent: String?,
    val current: Boolean,
)
