package media.respawn.shared.authoring.post

/**
 * Geometric view of a table's merges: which slot each cell covers, the cell
 * occupying any coordinate, and area accounting against the limits.
 *
 * The same merged cell spans multiple slots. Use [height] and [width] for
 * the overall grid dimensions, [at] and [slot] to read coverage.
 */
internal class TableGrid(
    val cells: List<Placed>,
    val rowIds: List<NodeId>,
    val width: Int,
) {
    /**
     * Every entry is null until init fills it from cells.
     */
    private val slots: Array<Array<Placed?>> =
        Array(rowIds.size) { Array(width) { null as Placed? } }

    init {
        for (placed in cells) {
            require(placed.bottom <= height && placed.right <= width) {
                "Cell ${placed.cell.id} spans beyond the table"
            }
            for (row in placed.top until placed.bottom) {
                for (col in placed.left until placed.right) {
                    // No two cells may claim the same slot.
                    require(slots[row][col] == null) {
                        "Table slot $row:$col is covered by two cells"
                    }
                    slots[row][col] = placed
                }
            }
        }
        // After this check, every in-range slot has a cell, so slot only throws for coordinates
        // outside the table.
        for (row in slots) for (slot in row) require(slot != null) {
            "A table slot is not covered by any cell"
        }
    }

    val height: Int get() = rowIds.size

    fun at(row: Int, col: Int): Placed? = slots.getOrNull(row)?.getOrNull(col)

    fun slot(row: Int, col: Int): Placed =
        at(row, col) ?: throw IllegalArgumentException("Slot $row:$col is outside the table")

    /**
     * Throws NoSuchElementException when no cell has this id.
     */
    fun placed(cellId: NodeId): Placed = cells.first { it.cell.id == cellId }

    fun rowIsHeader(row: Int): Boolean =
        (0 until width).all { slot(row, it).cell.header }

    fun columnWidth(col: Int): Int? =
        (0 until height).firstNotNullOfOrNull {
            val placed = slot(it, col)
            // columnWidths is indexed from the cell's own left edge: a cell at left 2 answers
            // column 3 with entry 1.
            placed.cell.columnWidths?.get(col - placed.left)
        }

    fun columnIsHeader(col: Int): Boolean =
        (0 until height).all { slot(it, col).cell.header }

    /** Every cell whose top-left corner lies inside the region, in slot order. */
    fun cellsIn(left: Int, top: Int, right: Int, bottom: Int): List<Placed> =
        (top until bottom).flatMap { row ->
            (left until right).map { slot(row, it) }
        }.distinct().filter { it.left >= left && it.top >= top }

    /** Every cell that overlaps the region, in slot order. */
    fun cellsCovering(left: Int, top: Int, right: Int, bottom: Int): List<Placed> =
        (top until bottom).flatMap { row ->
            (left until right).map { slot(row, it) }
        }.distinct()

    /** Whether this table, resized to [area] slots, stays within the limits of [document]. */
    fun fitsArea(document: EditorDocument, area: Int): Boolean {
        if (area > TableLimits.MAX_AREA) return false
        // Swaps this table's current width × height for area in the document total, e.g. 45,000 -
        // 100 + 200 = 45,100, which is within 50,000.
        return tablesArea(document.blocks) - (width * height) + area <=
            TableLimits.MAX_DOCUMENT_AREA
    }

    /** This grid with one slot row removed. Cells spanning it shrink, cells
     * only in it are dropped, and cells below it move up. */
    fun withoutRow(row: Int): TableGrid {
        val kept = cells.mapNotNull { placed ->
            when {
                placed.top < row && placed.bottom > row ->
                    placed.copy(cell = placed.cell.copy(rowspan = placed.cell.rowspan - 1))
                // This cell keeps its top, so its remaining rows take the removed row's place once
                // the rows below move up. It must be checked before the drop case below.
                placed.top == row && placed.cell.rowspan > 1 ->
                    placed.copy(cell = placed.cell.copy(rowspan = placed.cell.rowspan - 1))
                placed.top == row -> null
                placed.top > row -> placed.copy(top = placed.top - 1)
                else -> placed
            }
        }
        return TableGrid(kept, rowIds.filterIndexed { index, _ -> index != row }, width)
    }

    /** This grid with one slot column removed; see [withoutRow]. Spanning
     * cells also drop the removed column's width. */
    fun withoutColumn(col: Int): TableGrid {
        val kept = cells.mapNotNull { placed ->
            when {
                // This also matches a wide cell starting at col, so it must come before the drop
                // case.
                placed.left <= col && placed.right > col && placed.cell.colspan > 1 -> {
                    val widths = placed.cell.columnWidths
                        ?.filterIndexed { index, _ -> index != col - placed.left }
                    placed.copy(
                        cell = placed.cell.copy(
                            colspan = placed.cell.colspan - 1,
                            columnWidths = widths,
                        ),
                    )
                }
                placed.left == col -> null
                placed.left > col -> placed.copy(left = placed.left - 1)
                else -> placed
            }
        }
        // Going through the constructor re-runs the coverage checks on the shrunk grid.
        return TableGrid(kept, rowIds, width - 1)
    }

    /** The table these cells describe: each slot row keeps its id and holds
     * the cells anchored in it, in column order. */
    fun toTable(id: NodeId): EditorBlock.Table =
        EditorBlock.Table(
            id = id,
            rows = rowIds.mapIndexed { rowIndex, rowId ->
                TableRow(
                    id = rowId,
                    cells = cells
                        .filter { it.top == rowIndex }
                        .sortedBy { it.left }
                        .map { it.cell },
                )
            },
        )

    companion object {
        /**
         * The grid of [table]. Each cell lands at the first free slot of its
         * row, skipping slots covered by cells placed before it.
         */
        fun of(table: EditorBlock.Table): TableGrid {
            val occupied = mutableSetOf<Pair<Int, Int>>()
            val placed = mutableListOf<Placed>()
            table.rows.forEachIndexed { rowIndex, row ->
                var col = 0
                for (cell in row.cells) {
                    // Skips slots claimed by rowspans from earlier rows; with a 2-row cell at 0:0,
                    // row 1's first cell lands at column 1.
                    while ((rowIndex to col) in occupied) col += 1
                    for (row2 in rowIndex until rowIndex + cell.rowspan) {
                        for (col2 in col until col + cell.colspan) occupied += row2 to col2
                    }
                    placed += Placed(cell, top = rowIndex, left = col)
                    col += cell.colspan
                }
            }
            // Width is the rightmost occupied column plus one, or 0 for no cells. Ragged rows
            // leave empty slots, which the constructor rejects.
            return TableGrid(
                cells = placed,
                rowIds = table.rows.map { it.id },
                width = occupied.maxOfOrNull { (_, col) -> col + 1 } ?: 0,
            )
        }
    }
}
