/*
 * Serializable summary of one post version: an id, optional title, creation instant, and an
 * optional author that may be null.
 */
package media.respawn.shared.api.models

import kotlin.time.Instant
import kotlinx.serialization.Serializable

@Serializable
data class PostVersionSummary(
    val id: String,
    val title: String?,
    val createdAt: Instant,
    val createdBy: PostVersionAuthor?,
)
