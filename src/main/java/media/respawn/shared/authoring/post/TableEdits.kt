package media.respawn.shared.authoring.post

/**
 * Creates a table, with header cells in its first row if [headerRow], and places the caret
 * in its first cell. Returns null if the table, or all tables together, would be too large.
 */
fun EditorDocument.insertTable(
    at: Caret,
    ids: NodeIds,
    rows: Int = 3,
    columns: Int = 3,
    headerRow: Boolean = true,
): DocumentEdit? {
    require(rows >= 1 && columns >= 1) { "A table needs a row and a column, not $rows×$columns" }
    if (columns > TableLimits.MAX_WIDTH || rows > TableLimits.MAX_ROWS) return null
    // Per-table cap, tighter than the two limits above: 100 columns allow at most 200 rows.
    if (rows * columns > TableLimits.MAX_AREA) return null
    // Cap on all tables in the document together, nested ones included.
    if (tablesArea(blocks) + rows * columns > TableLimits.MAX_DOCUMENT_AREA) return null

    val table = EditorBlock.Table(
        id = ids.next(),
        rows = List(rows) { r ->
            TableRow(
                id = ids.next(),
                cells = List(columns) { newCell(header = headerRow && r == 0, ids) },
            )
        },
    )

    val document = when (at) {
        is Caret.OnBlock -> replaceBlock(at.blockId, listOf(table), ids)
        is Caret.InText -> {
            val place = textPlace(at)
            val block = place.block
            // Caret in the first block of a list item: the table goes after that block, even
            // mid-text.
            val atStartOfFirst = place.slot is Slot.InItem && place.index == 0
            if (block !is EditorBlock.Textual || atStartOfFirst) {
                insertNextTo(block.id, listOf(table), after = true, ids = ids)
            } else when {
                // At either end of the text the block is kept whole instead of leaving an empty
                // half.
                at.offset == 0 -> insertNextTo(block.id, listOf(table), after = false, ids = ids)
                at.offset == block.text.length -> insertNextTo(block.id, listOf(table), after = true, ids = ids)
                else -> {
                    // The block is cut in two at the caret and the table placed between the
                    // halves.
                    val (before, after) = splitText(block, at.offset, ids)
                    replaceBlock(block.id, listOf(before, table, after), ids)
                }
            }
        }
    }
    return DocumentEdit(document, firstCaret(table))
}

/**
 * Adds a row above or below [cellId]'s row, widening cells that span across the insertion
 * point. Returns null if the table would grow too large or a span too long.
 */
fun EditorDocument.addTableRow(cellId: NodeId, after: Boolean, ids: NodeIds): DocumentEdit? {
    val (table, grid) = gridOf(cellId)
    val anchor = grid.placed(cellId)
    val position = if (after) anchor.bottom else anchor.top
    // Same row cap as insertTable.
    if (grid.height + 1 > TableLimits.MAX_ROWS) return null
    if (!grid.fitsArea(this, grid.width * (grid.height + 1))) return null

    // New cells copy the header flags of the row above, or of the row below when the row
    // above is a header row; next to a header row at the table's edge they are plain cells.
    val above = (if (position > 0) position - 1 else 0)
    // The row whose header flags the new cells copy, or null for plain cells. Inserting at 0
    // copies row 0 unless row 0 is a header.
    val whichHeader = if (grid.rowIsHeader(above)) if (position == 0 || position == grid.height) null else position else above

    val extended = mutableMapOf<NodeId, TableCell>()
    val fresh = mutableListOf<Placed>()
    var column = 0
    while (column < grid.width) {
        // A cell that occupies both the row above and the row below the insertion point straddles
        // it; it is widened instead of getting a new cell beside it.
        val straddled = grid.at(position - 1, column)
            ?.takeIf { position < grid.height && it === grid.at(position, column) }
        if (straddled != null) {
            if (straddled.cell.rowspan + 1 !in BodyBounds.tableSpan) return null
            extended[straddled.cell.id] = straddled.cell.copy(rowspan = straddled.cell.rowspan + 1)
            column += straddled.cell.colspan
        } else {
            val header = when (whichHeader) {
                null -> false
                else -> grid.slot(whichHeader, column).cell.header
            }
            fresh += Placed(newCell(header, ids, grid.columnWidth(column)), position, column)
            column += 1
        }
    }

    // Widened cells keep their top; every other cell at or below the new row moves down one.
    val updated = grid.cells.map { p ->
        extended[p.cell.id]?.let { p.copy(cell = it) }
            ?: if (p.top >= position) p.copy(top = p.top + 1) else p
    } + fresh
    // The new row's id sits at the same index as the new row.
    val rowIds = grid.rowIds.subList(0, position) + ids.next() + grid.rowIds.subList(position, grid.height)
    return tableEdit(table, TableGrid(updated, rowIds, grid.width), firstCaret(anchor.cell.blocks.first()))
}

/** Deletes the rows the cell spans, or the whole table if it spans all of them. */
fun EditorDocument.deleteTableRow(cellId: NodeId, ids: NodeIds): DocumentEdit? {
    val (table, grid) = gridOf(cellId)
    val anchor = grid.placed(cellId)
    // Removing every row means removing the table.
    if (anchor.top == 0 && anchor.bottom == grid.height) return deleteBlock(table.id, ids)

    // Rows go bottom-up so removing one doesn't shift the index of a row still to be removed.
    val grown = (anchor.bottom - 1 downTo anchor.top).fold(grid) { g, row -> g.withoutRow(row) }
    return tableEdit(
        table,
        grown,
        firstCaret(grown.slot(minOf(anchor.top, grown.height - 1), minOf(anchor.left, grown.width - 1)).cell.blocks.first()),
    )
}

/**
 * Adds a column left or right of [cellId]'s column, widening cells that span across the
 * insertion point. Returns null if the table would grow too large or a span too long.
 */
fun EditorDocument.addTableColumn(cellId: NodeId, after: Boolean, ids: NodeIds): DocumentEdit? {
    val (table, grid) = gridOf(cellId)
    val anchor = grid.placed(cellId)
    val position = if (after) anchor.right else anchor.left
    // Same column cap as insertTable.
    if (grid.width + 1 > TableLimits.MAX_WIDTH) return null
    if (!grid.fitsArea(this, (grid.width + 1) * grid.height)) return null

    val above = (if (position > 0) position - 1 else 0)
    val whichHeader = if (grid.columnIsHeader(above)) if (position == 0 || position == grid.width) null else position else above

    // A column inserted inside a cell that stores column widths takes the width of the
    // column to its left; otherwise it stores none.
    val newWidth = if (position in 1..<grid.width &&
        (0 until grid.height).any { row -> grid.at(row, position - 1)?.let { it === grid.at(row, position) && it.cell.columnWidths != null } == true }
    ) grid.columnWidth(position - 1) else null

    val extended = mutableMapOf<NodeId, TableCell>()
    val fresh = mutableListOf<Placed>()
    var row = 0
    while (row < grid.height) {
        // A cell that occupies both the column left and the column right of the insertion point
        // straddles it; it is widened instead of getting a new cell beside it.
        val straddled = grid.at(row, position - 1)
            ?.takeIf { position < grid.width && it === grid.at(row, position) }
        if (straddled != null) {
            if (straddled.cell.colspan + 1 !in BodyBounds.tableSpan) return null
            // Count of the widened cell's columns left of the insertion point, which is where the
            // new width goes: a cell at left 2 with widths [a, b, c] and position 4 gets carry 2
            // and widths [a, b, w, c].
            val carry = position - straddled.left
            val widths = straddled.cell.columnWidths?.let { list ->
                list.take(carry) + checkNotNull(newWidth) + list.drop(carry)
            }
            extended[straddled.cell.id] = straddled.cell.copy(colspan = straddled.cell.colspan + 1, columnWidths = widths)
            // Skip the rows the widened cell already covers.
            row += straddled.cell.rowspan
        } else {
            val header = when (whichHeader) {
                null -> false
                else -> grid.slot(row, whichHeader).cell.header
            }
            fresh += Placed(newCell(header, ids, newWidth), row, position)
            row += 1
        }
    }

    // Widened cells keep their left; every other cell at or right of the new column moves right
    // one.
    val updated = grid.cells.map { p ->
        extended[p.cell.id]?.let { p.copy(cell = it) }
            ?: if (p.left >= position) p.copy(left = p.left + 1) else p
    } + fresh
    // Only rows carry ids, so adding a column keeps them as they are.
    return tableEdit(table, TableGrid(updated, grid.rowIds, grid.width + 1), firstCaret(anchor.cell.blocks.first()))
}

/** Deletes the columns the cell spans, or the whole table if it spans all of them. */
fun EditorDocument.deleteTableColumn(cellId: NodeId, ids: NodeIds): DocumentEdit? {
    val (table, grid) = gridOf(cellId)
    val anchor = grid.placed(cellId)
    // Removing every column means removing the table.
    if (anchor.left == 0 && anchor.right == grid.width) return deleteBlock(table.id, ids)

    // Columns go right to left so removing one doesn't shift the index of a column still to be
    // removed.
    val grown = (anchor.right - 1 downTo anchor.left).fold(grid) { g, column -> g.withoutColumn(column) }
    return tableEdit(
        table,
        grown,
        firstCaret(grown.slot(minOf(anchor.top, grown.height - 1), minOf(anchor.left, grown.width - 1)).cell.blocks.first()),
    )
}

/**
 * Merges the cell with its right or down neighbour, growing the merged rectangle until no
 * cell crosses its edge.
 *
 * Returns null at the table's edge, when the merged cell would span too far, or when only
 * some of the merged columns store a width.
 */
fun EditorDocument.mergeTableCells(cellId: NodeId, direction: MergeDirection): DocumentEdit? {
    val (table, grid) = gridOf(cellId)
    val anchor = grid.placed(cellId)
    var left = anchor.left
    var top = anchor.top
    var right = anchor.right
    var bottom = anchor.bottom
    when (direction) {
        // Merging past the table's last column or row is refused.
        MergeDirection.RIGHT -> { if (right == grid.width) return null; right += 1 }
        MergeDirection.DOWN -> { if (bottom == grid.height) return null; bottom += 1 }
    }

    // Absorbing a neighbour can grow the rectangle, which may in turn reach cells that were
    // outside it, so iterate until it stops growing.
    var previous: List<Int>
    do {
        previous = listOf(top, left, bottom, right)
        val hit = grid.cellsCovering(left, top, right, bottom)
        top = hit.minOf { it.top }
        left = hit.minOf { it.left }
        bottom = hit.maxOf { it.bottom }
        right = hit.maxOf { it.right }
    } while (listOf(top, left, bottom, right) != previous)

    // Checked after growth, since absorbing crossing cells can lengthen the span well past one
    // step.
    if (right - left !in BodyBounds.tableSpan) return null
    if (bottom - top !in BodyBounds.tableSpan) return null

    // Either every merged column stores a width or none does; a mix can't be merged.
    val absorbed = (left until right).map { grid.columnWidth(it) }
    if (absorbed.any { it != null } && absorbed.any { it == null }) return null
    val newWidths = if (absorbed.all { it != null }) absorbed.filterNotNull() else null

    // Recomputed for the grown rectangle; this is the set that gets replaced by the merged cell.
    val covered = grid.cellsCovering(left, top, right, bottom)
    // The first covering cell has to be the rectangle's top-left one; it survives the merge.
    val survivor = covered.first().also {
        check(it.top == top && it.left == left) { "The rectangle starts in cell ${it.cell.id}" }
    }

    // Empty cells contribute nothing, and an empty survivor gives up its placeholder when others
    // bring content. If every cell is empty the survivor keeps its own blocks, so the merged cell
    // is never left without a block.
    val contents = covered.drop(1)
        .filterNot { it.cell.isEmpty() }
        .flatMap { it.cell.blocks }
        .let {
            if (it.isEmpty()) survivor.cell.blocks
            else if (survivor.cell.isEmpty()) it
            else survivor.cell.blocks + it
        }

    val merged = survivor.cell.copy(colspan = right - left, rowspan = bottom - top, columnWidths = newWidths, blocks = contents)
    // This includes the survivor's own id; its merged copy is added back on the next line.
    val removed = covered.map { it.cell.id }.toSet()
    val updated = grid.cells.filter { it.cell.id !in removed } + Placed(merged, top, left)
    return tableEdit(table, TableGrid(updated, grid.rowIds, grid.width), firstCaret(contents.first()))
}

/**
 * Splits a merged cell into single cells. The first keeps the content; every other one gets
 * an empty paragraph, the source's header flag and color, and its column's stored width.
 */
fun EditorDocument.splitTableCell(cellId: NodeId, ids: NodeIds): DocumentEdit? {
    val (table, grid) = gridOf(cellId)
    val anchor = grid.placed(cellId)
    val source = anchor.cell
    // A cell spanning one row and one column has nothing to split.
    if (source.colspan == 1 && source.rowspan == 1) return null

    val widths = source.columnWidths
    // The source keeps its id and content and the first stored width.
    val pieces = mutableListOf(anchor.copy(cell = source.copy(colspan = 1, rowspan = 1, columnWidths = widths?.take(1))))
    for (row in anchor.top until anchor.bottom) for (column in anchor.left until anchor.right) {
        if (row == anchor.top && column == anchor.left) continue
        pieces += Placed(
            TableCell(
                id = ids.next(),
                header = source.header,
                colspan = 1,
                rowspan = 1,
                columnWidths = widths?.get(column - anchor.left)?.let(::listOf),
                backgroundColor = source.backgroundColor,
                blocks = listOf(EditorBlock.Paragraph(ids.next())),
            ),
            row, column,
        )
    }
    return tableEdit(table, TableGrid(grid.cells.filter { it.cell.id != cellId } + pieces, grid.rowIds, grid.width), firstCaret(source.blocks.first()))
}

private fun TableCell.isEmpty(): Boolean {
    // Zero or several blocks never count as empty.
    val only = blocks.singleOrNull() ?: return false
    return when (only) {
        is EditorBlock.Textual -> only.text.isEmpty
        is EditorBlock.CodeBlock -> only.code.isEmpty()
        else -> false
    }
}

/**
 * Makes the top row a header row, or a body row if it already is one. When the first column
 * is a header column, its top cell keeps its flag.
 */
fun EditorDocument.toggleHeaderRow(cellId: NodeId): DocumentEdit? {
    val (table, grid) = gridOf(cellId)
    // The top row counts as a header row only if every cell in it is a header.
    val status = grid.cellsIn(0, 0, grid.width, 1).all { it.cell.header }
    // Skipping column 0 leaves the corner cell's flag to the header column.
    val first = if (grid.cellsIn(0, 0, 1, grid.height).all { it.cell.header }) 1 else 0
    return setHeader(table, grid, grid.cellsIn(first, 0, grid.width, 1), !status, cellId)
}

/** Makes the first column a header column, or stops treating it as one. */
fun EditorDocument.toggleHeaderColumn(cellId: NodeId): DocumentEdit? {
    val (table, grid) = gridOf(cellId)
    val first = if (grid.cellsIn(0, 0, grid.width, 1).all { it.cell.header }) 1 else 0
    // The corner is skipped when the top row is a header row, but it still decides whether the
    // column counts as one.
    return setHeader(table, grid, grid.cellsIn(0, first, 1, grid.height), !grid.cellsIn(0, 0, 1, grid.height).all { it.cell.header }, cellId)
}

/** Toggles one cell's own header flag. */
fun EditorDocument.toggleHeaderCell(cellId: NodeId): DocumentEdit? {
    val (table, grid) = gridOf(cellId)
    val placed = grid.placed(cellId)
    return setHeader(table, grid, listOf(placed), !placed.cell.header, cellId)
}

/** Sets a cell's background color. */
fun EditorDocument.setCellColor(cellId: NodeId, color: CellColor): DocumentEdit {
    val (table, grid) = gridOf(cellId)
    val cell = grid.placed(cellId).cell
    val document = updateBlock(table.id) { old ->
        (old as EditorBlock.Table).mapCells { if (it.id == cellId) it.copy(backgroundColor = color.value) else it }
    }
    return DocumentEdit(document, firstCaret(cell.blocks.first()))
}

/** Which table cell encloses [blockId], if any, found by climbing through containers and list items. */
fun EditorDocument.enclosingCell(blockId: NodeId): NodeId? {
    var slot = requirePlace(blockId).slot
    // Climbs one level per step until a cell or the document root is reached.
    while (slot != Slot.Root) when (slot) {
        is Slot.InCell -> return slot.cellId
        is Slot.InContainer -> slot = requirePlace(slot.containerId).slot
        is Slot.InItem -> slot = requirePlace(slot.listId).slot
        // Not reachable inside the loop; listed so the when covers every slot.
        Slot.Root -> return null
    }
    return null
}

private fun EditorDocument.setHeader(table: EditorBlock.Table, grid: TableGrid, cells: List<Placed>, header: Boolean, caretCell: NodeId): DocumentEdit {
    val ids = cells.mapTo(mutableSetOf()) { it.cell.id }
    val document = updateBlock(table.id) { block ->
        (block as EditorBlock.Table).mapCells { if (it.id in ids) it.copy(header = header) else it }
    }
    // The caret cell is looked up in the grid from before the change; only header flags change, so
    // it is still there.
    return DocumentEdit(document, firstCaret(grid.placed(caretCell).cell.blocks.first()))
}

/**
 * The table block is rebuilt whole from the grid under its own id.
 */
private fun EditorDocument.tableEdit(table: EditorBlock.Table, grid: TableGrid, caret: Caret): DocumentEdit =
    DocumentEdit(updateBlock(table.id) { grid.toTable(table.id) }, caret)

/** A plain one-by-one cell holding an empty paragraph. */
private fun newCell(header: Boolean, ids: NodeIds, width: Int? = null): TableCell = TableCell(
    id = ids.next(),
    header = header,
    colspan = 1,
    rowspan = 1,
    columnWidths = width?.let(::listOf),
    backgroundColor = null,
    blocks = listOf(EditorBlock.Paragraph(id = ids.next())),
)

private fun EditorDocument.gridOf(cellId: NodeId): Pair<EditorBlock.Table, TableGrid> {
    val table = findTable(blocks, cellId)
        ?: throw IllegalArgumentException("No table cell $cellId in the document")
    return table to TableGrid.of(table)
}

private fun findTable(blocks: List<EditorBlock>, cellId: NodeId): EditorBlock.Table? {
    for (block in blocks) {
        // Depth-first; the first table holding the cell wins.
        if (block is EditorBlock.Table && block.rows.any { row -> row.cells.any { it.id == cellId } }) return block
        for ((_, children) in childSlots(block)) findTable(children, cellId)?.let { return it }
    }
    return null
}

/** Total grid slots of every table in [blocks], including tables nested in other blocks. */
internal fun tablesArea(blocks: List<EditorBlock>): Int = blocks.sumOf { block ->
    val here = if (block is EditorBlock.Table) TableGrid.of(block).let { it.width * it.height } else 0
    // Nested tables count toward the total, matching the document-wide cap in insertTable.
    here + childSlots(block).sumOf { (_, children) -> tablesArea(children) }
}
