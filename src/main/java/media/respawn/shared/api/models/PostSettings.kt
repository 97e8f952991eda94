/*
 * An immutable serializable record of a post's settings: author, capabilities, flags, creation and
 * update times, and optional slug, path and publication time.
 */
package media.respawn.shared.api.models

import kotlin.time.Instant
import kotlinx.serialization.Serializable

/**
 * Under default Json settings, nullable fields without defaults must still be present in the
 * input, even as null.
 */
@Serializable
data class PostSettings(
    val id: String,
    val author: PostSettingsAuthor,
    val slug: String?,
    val path: String?,
    val createdAt: Instant,
    val updatedAt: Instant,
    val publishedAt: Instant?,
    val autopost: Boolean,
    val communityAuthored: Boolean?,
    val profilePinnedAt: Instant?,
    val capabilities: PostSettingsCapabilities,
)
