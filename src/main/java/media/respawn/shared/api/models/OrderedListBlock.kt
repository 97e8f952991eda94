/*
 * Serializable ordered-list Block with a start number, an optional marker type and its items.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The serial name "orderedList" identifies this subtype when it is serialized polymorphically as a
 * Block.
 */
@Serializable
@SerialName("orderedList")
data class OrderedListBlock(
    val start: Int,
    val markerType: String?,
    val items: List<ListItem>
) : Block
