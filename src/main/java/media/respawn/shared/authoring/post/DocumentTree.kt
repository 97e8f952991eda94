package media.respawn.shared.authoring.post

/*
 * Navigation and edits on an `EditorDocument` tree.
 *
 * Finding a block anywhere in the tree (inside containers, list items and table cells), addressing the block
 * lists it holds (see [Slot]), and the small transforms the editors share
 * (`withFreshIds`, `textLength`, `slice`, `firstCaret`).
 */

// ─── Finding blocks ─────────────────────────────────────────────────────────────────────────────────────────

/**
 * Where `id` sits, searching into containers, list items and table cells. Null if no block **with** it exists.
 *
 * Depth-first.
 */
fun EditorDocument.place(id: NodeId): Place? = findPlace(blocks, Slot.Root, id)

/** Is there a block **with** id [id] anywhere in the document? */
fun EditorDocument.hasBlock(id: NodeId): Boolean = place(id) != null

/** [place], but the block must exist. */
fun EditorDocument.requirePlace(id: NodeId): Place =
    place(id) ?: require(false) { "No block $id in the document" } as Nothing

/**
 * A block is matched before its children are searched, and its children are searched before its
 * later siblings, so with repeated ids the first one in pre-order wins.
 */
private fun findPlace(blocks: List<EditorBlock>, slot: Slot, id: NodeId): Place? {
    for ((i, block) in blocks.withIndex()) {
        // The sibling list comes back with the index so callers can rebuild the whole slot through
        // withSlot.
        if (block.id == id) return Place(slot, i, blocks)
        for ((childSlot, children) in childSlots(block)) {
            findPlace(children, childSlot, id)?.let { return it }
        }
    }
    // Null only after every block at every depth has been checked.
    return null
}

/** The block lists held inside [block], each **with** its [Slot]. Left to right. */
fun childSlots(block: EditorBlock): List<Pair<Slot, List<EditorBlock>>> = when (block) {
    is EditorBlock.Container -> listOf(Slot.InContainer(block.id) to block.blocks)
    is EditorBlock.BulletList, is EditorBlock.OrderedList -> block.listItems().map { item ->
        Slot.InItem(block.id, item.id) to item.blocks
    }
    is EditorBlock.Table -> block.rows.flatMap { row ->
        row.cells.map { cell -> Slot.InCell(block.id, cell.id) to cell.blocks }
    }
    else -> emptyList()
}

// ─── The blocks at a slot ───────────────────────────────────────────────────────────────────────────────────

/** The blocks at [slot]. */
fun EditorDocument.slotBlocks(slot: Slot): List<EditorBlock> = when (slot) {
    Slot.Root -> blocks
    is Slot.InContainer -> (requirePlace(slot.containerId).block as EditorBlock.Container).blocks
    is Slot.InItem -> requirePlace(slot.listId).block.listItems().first { it.id == slot.itemId }.blocks
    is Slot.InCell -> (requirePlace(slot.tableId).block as EditorBlock.Table).cell(slot.cellId).blocks
}

/**
 * Put [blocks] in the place of [slot]. An emptied container or list item is removed, an emptied cell gets one
 * paragraph; the rest of the document is left untouched.
 */
fun EditorDocument.withSlot(slot: Slot, blocks: List<EditorBlock>, ids: NodeIds): EditorDocument = when (slot) {
    // The top level always ends with a paragraph.
    Slot.Root -> EditorDocument(
        if (blocks.lastOrNull() is EditorBlock.Paragraph) blocks else blocks + EditorBlock.Paragraph(ids.next())
    )
    is Slot.InContainer -> when {
        // Removing an emptied container goes back through withSlot on its parent's slot, so the
        // emptying can cascade. A container that was an item's only block drops the item, and a
        // list left with no items is removed too.
        blocks.isEmpty() -> withoutBlock(slot.containerId, ids)
        else -> updateBlock(slot.containerId) { (it as EditorBlock.Container).withBlocks(blocks) }
    }
    is Slot.InItem -> {
        // Fails if the id is absent, and listItems fails if the block found is not a list.
        val list = requirePlace(slot.listId).block
        val items = when {
            // An item left without blocks is dropped.
            blocks.isEmpty() -> list.listItems().filterNot { it.id == slot.itemId }
            else -> {
                // A list item always starts with a paragraph.
                val itemBlocks = if (blocks.first() is EditorBlock.Paragraph) blocks
                else listOf<EditorBlock>(EditorBlock.Paragraph(ids.next())) + blocks
                // Only the matching item changes; the others keep their ids, blocks and order.
                list.listItems().map { item ->
                    if (item.id == slot.itemId) ListItem(item.id, itemBlocks) else item
                }
            }
        }
        // Passing no items here removes the list itself, which may cascade upward like an emptied
        // container.
        withItems(slot.listId, items, ids)
    }
    is Slot.InCell -> {
        // A cell never ends up empty.
        val cellBlocks = blocks.ifEmpty { listOf(EditorBlock.Paragraph(ids.next())) }
        updateBlock(slot.tableId) { old ->
            val table = old as EditorBlock.Table
            // Cells other than the target pass through unchanged, and the row and cell layout is
            // kept.
            table.mapCells { if (it.id == slot.cellId) it.copy(blocks = cellBlocks) else it }
        }
    }
}

/**
 * Replace a list's items; a list left with no items is removed.
 */
fun EditorDocument.withItems(listId: NodeId, items: List<ListItem>, ids: NodeIds): EditorDocument =
    if (items.isEmpty()) withoutBlock(listId, ids) else updateBlock(listId) { it.withListItems(items) }

/** Remove a block from wherever it lives (see [withSlot] for slots that are left empty). */
fun EditorDocument.withoutBlock(id: NodeId, ids: NodeIds): EditorDocument {
    val place = requirePlace(id)
    val remaining = place.siblings.filterIndexed { i, _ -> i != place.index }
    // The empty-slot rules of withSlot apply here: at the root a trailing paragraph is added back
    // if the remaining blocks don't end with one, and an emptied cell gets a fresh paragraph.
    return withSlot(place.slot, remaining, ids)
}

/** Replace the block **with** id [id] by [replacement]. */
fun EditorDocument.replaceBlock(id: NodeId, replacement: List<EditorBlock>, ids: NodeIds): EditorDocument {
    val place = requirePlace(id)
    // An empty replacement acts as a removal and goes through the same empty-slot rules; several
    // blocks may take the place of one.
    return withSlot(place.slot, place.siblings.replaced(place.index, replacement), ids)
}

/** Put [inserted] directly before or after the block **with** id [id] (never inside it). */
fun EditorDocument.insertNextTo(
    id: NodeId,
    inserted: List<EditorBlock>,
    after: Boolean,
    ids: NodeIds,
): EditorDocument {
    val place = requirePlace(id)
    // For siblings [a, b, c] and id b, at is 1 before and 2 after, giving [a, x, b, c] or [a, b,
    // x, c].
    val at = place.index + if (after) 1 else 0
    val next = place.siblings.subList(0, at) + inserted + place.siblings.subList(at, place.siblings.size)
    return withSlot(place.slot, next, ids)
}

/** `this` **with** the element at [index] replaced by [replacement] (those around it are kept). */
fun <T> List<T>.replaced(index: Int, replacement: List<T>): List<T> =
    subList(0, index) + replacement + subList(index + 1, size)

// ─── Lists (top-level and nested inside container) ───────────────────────────────────────────────────────

fun EditorBlock.listItems(): List<ListItem> = when (this) {
    is EditorBlock.BulletList -> items
    is EditorBlock.OrderedList -> items
    else -> require(false) { "Block $id is not a list" } as Nothing
}

fun EditorBlock.isList(): Boolean = this is EditorBlock.BulletList || this is EditorBlock.OrderedList

fun EditorBlock.withListItems(items: List<ListItem>): EditorBlock = when (val block = this) {
    is EditorBlock.BulletList -> block.copy(items = items)
    is EditorBlock.OrderedList -> block.copy(items = items)
    else -> require(false) { "Block ${block.id} is not a list" } as Nothing
}

/** Copy this list **with** a new id and items, keeping its variant. */
fun EditorBlock.listCopy(id: NodeId, items: List<ListItem>): EditorBlock = when (val block = this) {
    is EditorBlock.BulletList -> block.copy(id = id, items = items)
    is EditorBlock.OrderedList -> block.copy(id = id, items = items)
    else -> require(false) { "Block ${block.id} is not a list" } as Nothing
}

// ─── Containers ──────────────────────────────────────────────────────────────────────────────────────────

/** Copy this container with a new id and blocks, keeping its variant. */
fun EditorBlock.Container.containerCopy(id: NodeId, blocks: List<EditorBlock>): EditorBlock.Container =
    when (val block = this) {
        is EditorBlock.Blockquote -> block.copy(id = id, blocks = blocks)
        is EditorBlock.AuthoredQuote -> block.copy(id = id, blocks = blocks)
        is EditorBlock.Highlight -> block.copy(id = id, blocks = blocks)
    }

/** Copy this text block with a new id and text, keeping its variant. */
fun EditorBlock.Textual.withIdAndText(id: NodeId, text: RichText): EditorBlock.Textual = when (this) {
    is EditorBlock.Paragraph -> copy(id = id, text = text)
    is EditorBlock.Heading -> copy(id = id, text = text)
}

// ─── Tables ──────────────────────────────────────────────────────────────────────────────────────────────

/** The cell **with** this id; it must exist. */
fun EditorBlock.Table.cell(id: NodeId): TableCell =
    rows.firstNotNullOfOrNull { row -> row.cells.firstOrNull { it.id == id } }
        ?: require(false) { "No cell $id in table ${this.id}" } as Nothing

/** Transform every cell of the table (structure kept). */
fun EditorBlock.Table.mapCells(transform: (TableCell) -> TableCell): EditorBlock.Table =
    copy(rows = rows.map { row -> row.copy(cells = row.cells.map(transform)) })

// ─── Paragraph-holding Nodes: text and contents ──────────────────────────────────────────────────────

/** Does [slot] lie inside a list item, directly or through containers and tables? */
fun EditorDocument.insideListItem(slot: Slot): Boolean = when (slot) {
    // Nothing at the top level lies inside a list item.
    Slot.Root -> false
    is Slot.InItem -> true
    is Slot.InContainer -> insideListItem(requirePlace(slot.containerId).slot)
    is Slot.InCell -> insideListItem(requirePlace(slot.tableId).slot)
}

/** The rich text length, and the code length for code. */
fun EditorBlock.textLength(): Int = when (this) {
    is EditorBlock.Textual -> text.length
    is EditorBlock.CodeBlock -> code.length
    else -> require(holdsText()) { "Block $id holds no text" } as Int
}

/** Does this block hold text? */
fun EditorBlock.holdsText(): Boolean = this is EditorBlock.Textual || this is EditorBlock.CodeBlock

/** The code text **of** inline content (the inverse of [codeAsText]). */
internal fun RichText.toCode(): String = nodes.joinToString("") { inline ->
    when (inline) {
        is InlineNode.Text -> inline.text
        // Each hard break becomes exactly one newline, matching what codeAsText splits on.
        HardBreak -> "\n"
        // Links have no code form and are left out.
        is MarketLink -> ""
    }
}

/** Inline content **of** the code text: `\n` becomes a hard break. */
internal fun codeAsText(code: String): RichText =
    RichText.of(code.split('\n').flatMapIndexed { i, line ->
        val run = if (line.isEmpty()) emptyList() else listOf<InlineNode>(InlineNode.Text(line))
        // Every line after the first is preceded by a hard break, and an empty line adds no text
        // node. For example "a\n\nb" splits into "a", "", "b" and becomes Text("a"), HardBreak,
        // HardBreak, Text("b"), which toCode turns back into "a\n\nb".
        if (i == 0) run else listOf<InlineNode>(HardBreak) + run
    })

/** The part of this rich text in `[start, end)`. */
fun RichText.slice(start: Int, end: Int): RichText =
    delete(end, length).delete(0, start)

/** Append the text of [appended] to [target], converted to the target's kind of text (rich text or code). */
internal fun joinText(target: EditorBlock, appended: EditorBlock): EditorBlock = when (target) {
    is EditorBlock.Textual -> {
        // Code appended to rich text keeps its line breaks as hard breaks.
        val more = when (appended) {
            is EditorBlock.Textual -> appended.text
            is EditorBlock.CodeBlock -> codeAsText(appended.code)
            else -> require(appended.holdsText()) { "Block ${appended.id} holds no text" } as RichText
        }
        target.withText(RichText.of(target.text.nodes + more.nodes))
    }
    is EditorBlock.CodeBlock -> {
        // Rich text moving into code loses its links, since toCode gives them no code form.
        val more = when (appended) {
            is EditorBlock.Textual -> appended.text.toCode()
            is EditorBlock.CodeBlock -> appended.code
            else -> require(appended.holdsText()) { "Block ${appended.id} holds no text" } as String
        }
        target.copy(code = target.code + more)
    }
    else -> require(target.holdsText()) { "Block ${target.id} holds no text" } as EditorBlock
}

// ─── Id-related changes ───────────────────────────────────────────────────────────────────────────────

/** A copy of [this] with fresh ids, for the block itself and everything nested inside it. */
internal fun EditorBlock.withFreshIds(ids: NodeIds): EditorBlock {
    // The block's own id is drawn before any nested ids, so a parent always gets an earlier id
    // from ids than its descendants; rows and cells likewise draw theirs before their contents.
    val id = ids.next()
    return when (val block = this) {
        is EditorBlock.Paragraph -> block.copy(id = id)
        is EditorBlock.Heading -> block.copy(id = id)
        is EditorBlock.CodeBlock -> block.copy(id = id)
        is EditorBlock.HorizontalRule -> block.copy(id = id)
        is EditorBlock.Image -> block.copy(id = id)
        is EditorBlock.Gallery -> block.copy(id = id)
        is EditorBlock.Video -> block.copy(id = id)
        is EditorBlock.PostLinks -> block.copy(id = id)
        is EditorBlock.GameCalendar -> block.copy(id = id)
        is EditorBlock.BulletList -> block.copy(
            id = id,
            items = block.items.map { it.withFreshIds(ids) },
        )
        is EditorBlock.OrderedList -> block.copy(
            id = id,
            items = block.items.map { it.withFreshIds(ids) },
        )
        is EditorBlock.Blockquote -> block.copy(
            id = id,
            blocks = block.blocks.map { it.withFreshIds(ids) },
        )
        is EditorBlock.AuthoredQuote -> block.copy(
            id = id,
            blocks = block.blocks.map { it.withFreshIds(ids) },
        )
        is EditorBlock.Highlight -> block.copy(
            id = id,
            blocks = block.blocks.map { it.withFreshIds(ids) },
        )
        is EditorBlock.Table -> block.copy(
            id = id,
            rows = block.rows.map { row ->
                row.copy(
                    id = ids.next(),
                    cells = row.cells.map { cell ->
                        cell.copy(
                            id = ids.next(),
                            blocks = cell.blocks.map { it.withFreshIds(ids) },
                        )
                    },
                )
            },
        )
    }
}

/**
 * The item draws its id before its blocks, matching the parent-first order of
 * EditorBlock.withFreshIds.
 */
private fun ListItem.withFreshIds(ids: NodeIds): ListItem =
    ListItem(ids.next(), blocks.map { it.withFreshIds(ids) })

// ─── Carets ──────────────────────────────────────────────────────────────────────────────────────────

/**
 * The caret at the START of the block: the beginning of the text -- for a list, of the first item, for a
 * container, of the first of what it holds. A block without text gets a caret on the block itself.
 */
fun firstCaret(block: EditorBlock): Caret = when (block) {
    is EditorBlock.Textual, is EditorBlock.CodeBlock -> Caret.InText(block.id, 0)
    is EditorBlock.Container -> firstCaret(block.blocks.first())
    is EditorBlock.BulletList, is EditorBlock.OrderedList ->
        firstCaret(block.listItems().first().blocks.first())
    is EditorBlock.Table -> {
        // The first block of the first cell in the first non-empty row; otherwise the table is anchored on itself.
        val firstRow = block.rows.firstOrNull { row -> row.cells.isNotEmpty() }
        // first() on the cell's blocks relies on withSlot never leaving a cell empty; a table
        // whose rows all lack cells falls back to a caret on the table itself.
        val inCell = firstRow?.let { row -> firstCaret(row.cells.first().blocks.first()) }
        inCell ?: Caret.OnBlock(block.id)
    }
    else -> Caret.OnBlock(block.id) // an image, video, rule: anchored on the block
}

/**
 * The text caret at the END of the block, descending into its last nested block: `null` if there is no text
 * there.
 */
fun endTextCaret(block: EditorBlock): Caret.InText? = when (block) {
    is EditorBlock.Textual, is EditorBlock.CodeBlock -> Caret.InText(block.id, block.textLength())
    is EditorBlock.Container -> endTextCaret(block.blocks.last())
    is EditorBlock.BulletList, is EditorBlock.OrderedList -> endTextCaret(block.listItems().last().blocks.last())
    // The last block of the last cell in the last non-empty row; `null` if every row is empty.
    is EditorBlock.Table -> block.rows
        .lastOrNull { row -> row.cells.isNotEmpty() }
        ?.cells?.last()
        ?.blocks?.last()
        ?.let(::endTextCaret)
    else -> null
}

/** The caret at the end of the block; falls back to anchoring ON the block (images, rules, an empty table). */
fun endCaret(block: EditorBlock): Caret = endTextCaret(block) ?: Caret.OnBlock(block.id)
