/*
 * Holds a user's profile as a serializable value, including optional avatar and bio, role,
 * registration instant, stats, pinned post cards and an optional viewer block.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable
import kotlin.time.Instant

/**
 * Nullable properties have no defaults, so with default Json settings kotlinx.serialization still
 * requires each key in the input, null or not.
 */
@Serializable
data class UserProfile(
    val id: String,
    val username: String,
    val name: String?,
    val path: String,
    val url: String,
    val avatar: ResolvedMedia?,
    val bio: String?,
    val jobTitle: String?,
    val role: String,
    val roleBadge: String?,
    val registeredAt: Instant,
    val stats: UserProfileStats,
    val pinnedPosts: List<PostCard>,
    val viewer: UserProfileViewer?,
)
