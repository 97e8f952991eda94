/*
 * A serializable table cell with header flag, spans, optional widths and colors, and nested
 * blocks.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

/**
 * Only safeBackgroundColor has a default, so decoding can omit it.
 */
@Serializable
data class TableCell(
    val header: Boolean,
    val colspan: Int,
    val rowspan: Int,
    val colwidth: List<Int>?,
    val backgroundColor: String?,
    val safeBackgroundColor: String? = null,
    val blocks: List<Block>,
)
