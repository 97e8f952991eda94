/*
 * Recursive helpers over the editor's block tree, which EditorDocument uses for lookup, update and
 * maxId. replaceIn searches a block list and either transforms the matching block or hands off to
 * replaceInside, which descends into containers, list items and table cells. Only the lists on the
 * path to the match are copied; the other entries keep their references. A null result means the
 * id was not found. forEachBlock walks the tree with each parent before its children, and
 * forEachNodeId builds on it to also report item, row and cell ids.
 */
@file:JvmName("EditorDocumentKt")

package media.respawn.shared.authoring.post

/** Rebuilds this list with the block at [id] replaced by `transform`'s result, or null when [id] is not among them. */
internal fun List<EditorBlock>.replaceIn(
    id: NodeId,
    transform: (EditorBlock) -> EditorBlock,
): List<EditorBlock>? {
    // The loop returns at the first index that yields a result, so a later duplicate id is left
    // unchanged.
    for ((index, block) in withIndex()) {
        // A matching block is transformed without looking inside it, and if the result changes its
        // id, require throws IllegalArgumentException.
        val replaced = if (block.id == id) transform(block).also {
            require(it.id == id) { "A block keeps its id" }
        } else replaceInside(block, id, transform)
        // Only the list index on the path is swapped.
        if (replaced != null) return toMutableList().also { it[index] = replaced }
    }
    return null
}

/** [block] with [id] replaced somewhere inside it, or null when [id] is elsewhere. */
private fun replaceInside(
    block: EditorBlock,
    id: NodeId,
    transform: (EditorBlock) -> EditorBlock,
): EditorBlock? = when (block) {
    is EditorBlock.Container -> block.blocks.replaceIn(id, transform)?.let(block::withBlocks)
    is EditorBlock.BulletList -> block.items.replaceInItems(id, transform)?.let { block.copy(items = it) }
    is EditorBlock.OrderedList -> block.items.replaceInItems(id, transform)?.let { block.copy(items = it) }
    is EditorBlock.Table -> block.rows.withIndex().firstNotNullOfOrNull { (rowIndex, row) ->
        row.cells.withIndex().firstNotNullOfOrNull { (cellIndex, cell) ->
            cell.blocks.replaceIn(id, transform)?.let { replaced ->
                val cells = row.cells.toMutableList().also { it[cellIndex] = cell.copy(blocks = replaced) }
                // firstNotNullOfOrNull stops at the first cell holding the id, so row and cell
                // lists are copied only along that path.
                val rows = block.rows.toMutableList().also { it[rowIndex] = row.copy(cells = cells) }
                block.copy(rows = rows)
            }
        }
    }
    else -> null
}

/**
 * Only the blocks inside an item can be replaced, so a list item's own id gives null.
 */
private fun List<ListItem>.replaceInItems(id: NodeId, transform: (EditorBlock) -> EditorBlock): List<ListItem>? {
    for ((index, item) in withIndex()) {
        item.blocks.replaceIn(id, transform)?.let { blocks ->
            return toMutableList().also { it[index] = item.copy(blocks = blocks) }
        }
    }
    return null
}

/** Visits every block in the tree, each block before the blocks inside it. */
internal fun List<EditorBlock>.forEachBlock(visit: (EditorBlock) -> Unit) {
    forEach { block ->
        visit(block)
        // Only these four kinds have children, and every other block is a leaf.
        when (block) {
            is EditorBlock.Container -> block.blocks.forEachBlock(visit)
            is EditorBlock.BulletList -> block.items.forEach { it.blocks.forEachBlock(visit) }
            is EditorBlock.OrderedList -> block.items.forEach { it.blocks.forEachBlock(visit) }
            is EditorBlock.Table -> block.rows.forEach { row ->
                row.cells.forEach { it.blocks.forEachBlock(visit) }
            }
            else -> Unit
        }
    }
}

/** Every id in the tree — blocks, list items, table rows and cells alike. */
internal fun List<EditorBlock>.forEachNodeId(visit: (NodeId) -> Unit) {
    // For a table with one row, one cell and a paragraph inside it, ids arrive in the order table,
    // row, cell, paragraph.
    forEachBlock { block ->
        visit(block.id)
        when (block) {
            is EditorBlock.BulletList -> block.items.forEach { visit(it.id) }
            is EditorBlock.OrderedList -> block.items.forEach { visit(it.id) }
            is EditorBlock.Table -> block.rows.forEach { row ->
                visit(row.id)
                row.cells.forEach { visit(it.id) }
            }
            else -> Unit
        }
    }
}
