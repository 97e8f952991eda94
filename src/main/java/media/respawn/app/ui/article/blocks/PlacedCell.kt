package media.respawn.app.ui.article.blocks

import media.respawn.shared.api.models.TableCell

/** A cell on the layout grid with the coordinates where it landed. */
internal data class PlacedCell(
    val cell: TableCell,
    val row: Int,
    val column: Int,
    val rowSpan: Int,
    val columnSpan: Int,
)
