/*
 * Serializable optional post metadata: every field defaults to null, so omitted keys still decode.
 */
package media.respawn.shared.api.models

import kotlin.time.Instant
import kotlinx.serialization.Serializable

@Serializable
data class PostMetadataInput(
    val slug: String? = null,
    val createdAt: Instant? = null,
    val publishedAt: Instant? = null,
    val updatedAt: Instant? = null
)
