package media.respawn.shared.authoring.post

import kotlinx.serialization.Serializable

/**
 * Holds editor blocks, and supports row and column spans plus per-column widths
 * and an optional cell background color.
 */
@Serializable
public data class TableCell(
    val id: NodeId,
    val header: Boolean,
    val colspan: Int,
    val rowspan: Int,
    val columnWidths: List<Int>?,
    val backgroundColor: String?,
    val blocks: List<EditorBlock>,
) {
    init {
        require(colspan in BodyBounds.tableSpan && rowspan in BodyBounds.tableSpan) {
            "Cell span ${colspan}×${rowspan}"
        }
        columnWidths?.forEach { width ->
            require(width in BodyBounds.tableColumnWidth) {
                "Column widths $columnWidths are outside ${BodyBounds.tableColumnWidth}"
            }
        }
        require(blocks.isNotEmpty()) { "A cell holds blocks" }
    }
}
