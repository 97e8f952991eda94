package media.respawn.shared.api.models

import kotlin.time.Instant
import kotlinx.serialization.Serializable

/**
 * Represents a user who is blocked.
 *
 * @property id The blocked user's unique ID.
 * @property username The blocked user's username.
 * @property name The blocked user's display name, or `null` if not set.
 * @property avatar The blocked user's resolved avatar, or `null` if not set.
 * @property path The path component of the blocked user's profile URL.
 * @property url The fully qualified profile URL.
 * @property blockedAt The timestamp at which the block was created.
 */
@Serializable
data class BlockedUser(
    val id: String,
    val username: String,
    val name: String?,
    val avatar: ResolvedMedia?,
    val path: String,
    val url: String,
    val blockedAt: Instant
)
