/*
 * Serializable list item that holds an ordered list of content blocks.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class ListItem(
    val blocks: List<Block>
)
