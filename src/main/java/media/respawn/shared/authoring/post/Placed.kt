package media.respawn.shared.authoring.post

/** A cell placed on the grid together with its anchor. */
internal data class Placed(val cell: TableCell, val top: Int, val left: Int) {
    /**
     * The bounds are exclusive: a cell at top 2 with rowspan 3 covers rows 2 to 4, so bottom is 5.
     */
    val bottom: Int get() = top + cell.rowspan
    val right: Int get() = left + cell.colspan
}
