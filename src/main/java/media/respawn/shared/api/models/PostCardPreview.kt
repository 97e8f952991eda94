/*
 * Serializable preview pairing a BlocksDocument body with a separate HTML string.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class PostCardPreview(
    val body: BlocksDocument,
    val html: String,
)
