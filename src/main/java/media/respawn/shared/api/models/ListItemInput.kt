/*
 * Serializable input payload for one list item, carrying its content blocks.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

/**
 * Serialization keeps blocks in their list order.
 */
@Serializable
data class ListItemInput(
    val blocks: List<BlockInput>,
)
