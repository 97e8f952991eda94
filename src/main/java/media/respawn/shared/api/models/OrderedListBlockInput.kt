/*
 * Serializable input for an ordered list block with a start number, optional marker type and
 * items.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("orderedList")
data class OrderedListBlockInput(
    val start: Int,
    val markerType: String?,
    val items: List<ListItemInput>
) : BlockInput
