/*
 * Describes one post as a work item, serialized by kotlinx.serialization under the type tag "post"
 * when handled as a WorkItem.
 */
package media.respawn.shared.api.models

import kotlin.time.Instant
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * No property has a default, so every field must be present when decoding, though the nullable
 * ones may be null.
 */
@Serializable
@SerialName("post")
data class PostWorkItem(
    val id: String,
    val title: String?,
    val kicker: String?,
    val cover: ResolvedMedia?,
    val status: String,
    val rejectionReason: String?,
    val hasLiveDraft: Boolean,
    val updatedAt: Instant,
) : WorkItem
