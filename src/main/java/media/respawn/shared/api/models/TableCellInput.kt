/*
 * Kotlinx-serializable input for one table cell: header flag, spans, optional widths and
 * background color, nested blocks.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class TableCellInput(
    val header: Boolean,
    val colspan: Int,
    val rowspan: Int,
    val colwidth: List<Int>?,
    val backgroundColor: String?,
    val blocks: List<BlockInput>
)
