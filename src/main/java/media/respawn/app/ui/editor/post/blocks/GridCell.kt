package media.respawn.app.ui.editor.post.blocks

import media.respawn.shared.authoring.post.TableCell

/** A table [cell] placed on the grid: the [row] it starts in and the [column] it starts at, rowspans counted. */
data class GridCell(val cell: TableCell, val row: Int, val column: Int)
