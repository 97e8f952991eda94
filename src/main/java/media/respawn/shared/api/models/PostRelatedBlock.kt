/*
 * Serializable block pairing an optional title and a maxItems count with a list of related items.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class PostRelatedBlock(
    val title: String?,
    val maxItems: Int,
    val items: List<PostRelatedItem>
)
