package media.respawn.shared.authoring.post

/**
 * List editing on [EditorDocument]: toggling, sinking, lifting and moving
 * list items, and the Enter and Backspace behaviour inside lists.
 */

/**
 * The list toggle at [at]. A caret already in a list of [kind] lifts its item
 * out; a caret in a list of the other kind converts that list. Otherwise the
 * caret's block (a heading or code block becomes a paragraph first) becomes a
 * one-item list, joined with like-kind neighbours.
 */
fun EditorDocument.toggleList(
    at: Caret.InText,
    kind: ListKind,
    ids: NodeIds,
): DocumentEdit {
    val place = textPlace(at)
    val slot = place.slot
    if (slot is Slot.InItem) {
        val listPlace = requirePlace(slot.listId)
        val current = listPlace.block
        if (listKind(current) == kind) {
            return DocumentEdit(liftItem(slot.listId, slot.itemId, ids), at)
        }
        // Switching marker kinds: one list, one representation.
        val converted = newList(kind, current.id, current.listItems())
        val document = updateBlock(current.id) { converted }
        // The converted list may now match an adjacent list's kind, so they are joined.
        return DocumentEdit(document.joinNeighbourLists(current.id, ids), at)
    }

    // The caret's block becomes the single item's paragraph: a paragraph stays,
    // a heading keeps its text, code takes its source as text.
    var document = this
    val source = place.block
    val asText = when (source) {
        is EditorBlock.Paragraph -> source
        is EditorBlock.Heading -> EditorBlock.Paragraph(source.id, source.text)
        is EditorBlock.CodeBlock -> EditorBlock.Paragraph(source.id, codeAsText(source.code))
        else -> throw IllegalArgumentException("Block ${source.id} holds no text")
    }
    // Only a heading or code block yields a new instance; a paragraph passes through unchanged, so
    // it is neither rewritten nor lifted out of its container.
    if (asText !== source) {
        document = document.updateBlock(source.id) { asText }
        if (slot is Slot.InContainer) {
            document = document.liftOutOfContainer(document.requirePlace(source.id), slot, ids)
        }
    }
    // The list id is drawn before the item id.
    val list = newList(kind, ids.next(), listOf(ListItem(ids.next(), listOf(asText))))
    val edit = document.replaceBlock(source.id, listOf(list), ids)
    return DocumentEdit(edit.joinNeighbourLists(list.id, ids), at)
}

/**
 * Sink the caret's item under its previous sibling: it joins the previous
 * item's trailing list when that is of the same kind, otherwise a new
 * single-item list is appended to the previous item. Null where there is
 * nothing to do: not in a list, or the first item.
 */
fun EditorDocument.sinkListItem(at: Caret.InText, ids: NodeIds): DocumentEdit? {
    val slot = textPlace(at).slot
    val inItem = slot as? Slot.InItem ?: return null
    val listPlace = requirePlace(inItem.listId)
    val items = listPlace.block.listItems()
    val index = items.indexOfFirst { it.id == inItem.itemId }
    if (index == 0) return null

    val moved = items[index]
    val target = items[index - 1]
    val last = target.blocks.last()
    val nestedBlocks =
        if (last::class == listPlace.block::class) {
            target.blocks.replaced(
                target.blocks.lastIndex,
                listOf(last.withListItems(last.listItems() + moved)),
            )
        } else {
            // The nested list gets a fresh id; the moved item keeps its id.
            target.blocks + newList(listKind(listPlace.block), ids.next(), listOf(moved))
        }
    // The moved item is removed by index, then the previous item is replaced by its nested
    // version.
    val rest = items.filterIndexed { i, _ -> i != index }
        .map { if (it.id == target.id) ListItem(target.id, nestedBlocks) else it }
    return DocumentEdit(withItems(listPlace.block.id, rest, ids), at)
}

/**
 * Lift the caret's item one level out of its list. Null where the caret is
 * not in a list item.
 */
fun EditorDocument.liftListItem(at: Caret.InText, ids: NodeIds): DocumentEdit? {
    val slot = textPlace(at).slot
    val inItem = slot as? Slot.InItem ?: return null
    return DocumentEdit(liftItem(inItem.listId, inItem.itemId, ids), at)
}

/**
 * Swap a list item with its neighbour in [direction]. The caret lands at the
 * start of the moved item. Null where there is no sibling further in that
 * direction.
 */
fun EditorDocument.moveListItem(
    itemId: NodeId,
    direction: MoveDirection,
    ids: NodeIds,
): DocumentEdit? {
    val slot = listPlaceOf(itemId) ?: throw IllegalArgumentException("No list item $itemId in the document")
    val block = slot.block
    val items = block.listItems()
    val index = items.indexOfFirst { it.id == itemId }
    val target = if (direction == MoveDirection.UP) index - 1 else index + 1
    // Null for the first item moving up or the last item moving down.
    if (target !in items.indices) return null

    val swapped = items.toMutableList()
    swapped[index] = items[target]
    swapped[target] = items[index]
    // The caret is keyed by block id, so it follows the moved item to its new index.
    val caret = firstCaret(items[index].blocks.first())
    return DocumentEdit(withItems(block.id, swapped, ids), caret)
}

/** Enter inside a list item: splits the item at the caret. */
fun EditorDocument.enterInListItem(
    place: Place,
    slot: Slot.InItem,
    block: EditorBlock.Textual,
    offset: Int,
    ids: NodeIds,
): DocumentEdit {
    // Empty last block of the item: the block leaves the item.
    if (block.text.isEmpty && place.index == place.siblings.lastIndex) {
        return emptyLastBlockInItem(place, slot, ids)
    }
    val length = block.text.length
    val second: EditorBlock.Textual =
        if (offset == length) {
            EditorBlock.Paragraph(ids.next())
        } else {
            block.withIdAndText(ids.next(), block.text.slice(offset, length))
        }
    // A non-paragraph tail, such as a heading split mid-text, stays within the item through
    // splitTextual rather than starting a new item.
    if (second !is EditorBlock.Paragraph) return splitTextual(block, offset, ids)

    // New item after the caret holds the moved tail.
    val first = block.withText(block.text.slice(0, offset))
    val listPlace = requirePlace(slot.listId)
    val items = listPlace.block.listItems()
    val itemIndex = items.indexOfFirst { it.id == slot.itemId }
    // Blocks before the caret's block stay in the original item with the head text; blocks after
    // it move to the new item.
    val before = ListItem(slot.itemId, place.siblings.subList(0, place.index) + first)
    val after = ListItem(ids.next(), listOf(second) + place.siblings.subList(place.index + 1, place.siblings.size))
    return DocumentEdit(
        withItems(slot.listId, items.replaced(itemIndex, listOf(before, after)), ids),
        Caret.InText(second.id, 0),
    )
}

/**
 * Enter in an empty last block of its item: the block drops out of the item.
 * In the last item of a nested list it becomes a new item of the outer list;
 * otherwise the list splits around the block, the preceding items staying one
 * list and the following items becoming a list of their own.
 */
private fun EditorDocument.emptyLastBlockInItem(
    place: Place,
    slot: Slot.InItem,
    ids: NodeIds,
): DocumentEdit {
    val block = place.block
    val listPlace = requirePlace(slot.listId)
    val listBlock = listPlace.block
    val items = listBlock.listItems()
    val itemIndex = items.indexOfFirst { it.id == slot.itemId }
    val item = items[itemIndex]
    val remaining = item.blocks.dropLast(1)
    // Reusing block.id keeps the returned caret, at block.id offset 0, pointing at the block.
    val paragraph = EditorBlock.Paragraph(block.id)

    val document =
        when {
            // Last item of a nested list: the block becomes an empty paragraph
            // in a new item of the outer list.
            listPlace.slot is Slot.InItem && itemIndex == items.lastIndex -> {
                // An item left empty is dropped; the new item takes its id.
                val standing =
                    ListItem(
                        if (remaining.isEmpty()) item.id else ids.next(),
                        listOf(paragraph),
                    )
                val kept =
                    if (remaining.isEmpty()) {
                        items.dropLast(1)
                    } else {
                        items.replaced(itemIndex, listOf(ListItem(item.id, remaining)))
                    }
                moveToOuterList(listPlace, listPlace.slot, kept, standing, ids)
            }
            // Otherwise the list splits around the emptied block.
            else -> {
                val before = items.subList(0, itemIndex)
                val after = items.subList(itemIndex + 1, items.size)
                val keptItem = remaining.takeUnless { it.isEmpty() }?.let { ListItem(item.id, it) }
                val topItems = before + listOfNotNull(keptItem)
                // The emptied block sits between the two halves outside the list, in its own type
                // and id.
                val pieces = listBlock.splitListAround(topItems, listOf(block), after, ids)
                replaceBlock(listBlock.id, pieces, ids)
            }
        }
    return DocumentEdit(document, Caret.InText(block.id, 0))
}

/**
 * Backspace at the start of a block near a list: inside an item it merges
 * with or lifts the item; right after a list (outside any list item) the
 * block joins that list's deepest last item. Null otherwise.
 */
fun EditorDocument.listBackspace(place: Place, ids: NodeIds): DocumentEdit? {
    val slot = place.slot
    if (slot is Slot.InItem) return itemBackspace(place, slot, ids)

    // A preceding list, where the caret is not inside any list item.
    val preceding = place.siblings.getOrNull(place.index - 1)
    // insideListItem also rejects blocks nested in containers within a list item, not just direct
    // item slots.
    if (preceding == null || !preceding.isList() || insideListItem(slot)) return null
    return backspaceIntoList(place, preceding, ids)
}

/**
 * Backspace in a list item: at the item's first block, with a previous item
 * holding no list, the item merges into the previous one; otherwise the item
 * is lifted.
 */
private fun EditorDocument.itemBackspace(
    place: Place,
    slot: Slot.InItem,
    ids: NodeIds,
): DocumentEdit {
    val block = place.block
    val items = requirePlace(slot.listId).block.listItems()
    val itemIndex = items.indexOfFirst { it.id == slot.itemId }
    // Lift when the caret's block is not the item's first block, or when the item is the list's
    // first.
    if (place.index > 0 || itemIndex <= 0) return liftItem(slot.listId, slot.itemId, ids).let { DocumentEdit(it, Caret.InText(block.id, 0)) }

    val previous = items[itemIndex - 1]

    // Previous item holds a list at any depth: lift instead of merging.
    if (containsList(previous.blocks)) return liftItem(slot.listId, slot.itemId, ids).let { DocumentEdit(it, Caret.InText(block.id, 0)) }

    val moved = items[itemIndex]
    val (merged, caret) =
        when (val joined = previous.blocks.last()) {
            is EditorBlock.Textual ->
                (previous.blocks.dropLast(1) + joinText(joined, block) + moved.blocks.drop(1)) to
                    Caret.InText(joined.id, joined.text.length)
            else -> (previous.blocks + moved.blocks) to Caret.InText(block.id, 0)
        }
    var at = 0
    // Removes the caret's item by position, not by id.
    val rest = buildList {
        for (item in items) {
            if (at != itemIndex) add(item)
            at++
        }
    }
    // The merge keeps the previous item's identity - it continues, growing.
    val edited = rest.map { if (it.id == previous.id) ListItem(previous.id, merged) else it }
    return DocumentEdit(withItems(slot.listId, edited, ids), caret)
}

/**
 * Backspace right after a list: the caret's block moves into the list's
 * deepest last item, joining its text with that item's last block where it
 * holds text.
 */
private fun EditorDocument.backspaceIntoList(
    place: Place,
    list: EditorBlock,
    ids: NodeIds,
): DocumentEdit {
    val block = place.block
    val (listId, target) = list.lastItemDeep()
    val blocks = target.blocks
    val last = blocks.last()
    val (joined, caret) =
        when {
            !last.holdsText() -> (blocks + block) to Caret.InText(block.id, 0)
            // An empty last block gives way to the moved block.
            last.textLength() == 0 && (blocks.size > 1 || block is EditorBlock.Paragraph) ->
                (blocks.dropLast(1) + block) to Caret.InText(block.id, 0)
            else ->
                (blocks.dropLast(1) + joinText(last, block)) to
                    Caret.InText(last.id, last.textLength())
        }
    val afterItemMove =
        withoutBlock(block.id, ids).withSlot(
            Slot.InItem(listId, target.id),
            joined,
            ids,
        )
    return DocumentEdit(afterItemMove, caret)
}

/** The deepest last item of this list and its list's id: descend into trailing list blocks. */
private fun EditorBlock.lastItemDeep(): Pair<NodeId, ListItem> {
    val item = listItems().last()
    // Descends through trailing lists, including those inside containers, until an item holds
    // none; that item's own list id is returned.
    return lastListIn(item.blocks)?.lastItemDeep() ?: (id to item)
}

private fun lastListIn(blocks: List<EditorBlock>): EditorBlock? {
    val block = blocks.lastOrNull() ?: return null
    if (block.isList()) return block
    // Container children are searched last slot first, so the list nearest the end wins.
    for ((_, children) in childSlots(block).asReversed()) {
        lastListIn(children)?.let { return it }
    }
    return null
}

private fun containsList(blocks: List<EditorBlock>): Boolean =
    blocks.any { it.isList() || childSlots(it).any { (_, children) -> containsList(children) } }

/**
 * Lift the item one level out: into the outer list when the list is nested,
 * out of the list entirely otherwise. Items after it nest under it.
 */
fun EditorDocument.liftItem(
    listId: NodeId,
    itemId: NodeId,
    ids: NodeIds,
): EditorDocument {
    val listPlace = requirePlace(listId)
    val slot = listPlace.slot
    if (slot !is Slot.InItem) return liftItemOutOfList(listId, itemId, ids)
    val listBlock = listPlace.block
    val items = listBlock.listItems()
    val itemIndex = items.indexOfFirst { it.id == itemId }
    val item = items[itemIndex]

    // The items after the lifted one stay nested under it, as a copy of this list with a fresh id
    // and the same kind.
    val moved = items.subList(itemIndex + 1, items.size)
    val keptItem =
        if (moved.isEmpty()) {
            item
        } else {
            // The following items go along as a copy of this list after the
            // item's own blocks.
            ListItem(item.id, item.blocks + listBlock.listCopy(ids.next(), moved))
        }

    // When no items precede it, moveToOuterList removes the inner list from the host item.
    return moveToOuterList(listPlace, slot, items.subList(0, itemIndex), keptItem, ids)
}

/**
 * Place [moved] in the outer list right after [outer]'s item, whose nested
 * list keeps the [inner] items or is removed when they run empty.
 */
private fun EditorDocument.moveToOuterList(
    listPlace: Place,
    outer: Slot.InItem,
    inner: List<ListItem>,
    moved: ListItem,
    ids: NodeIds,
): EditorDocument {
    val listBlock = listPlace.block
    val replacement =
        if (inner.isEmpty()) {
            // The host item keeps its other blocks; only the emptied list leaves.
            listPlace.siblings.filter { it.id != listBlock.id }
        } else {
            listPlace.siblings.replaced(listPlace.index, listOf(listBlock.withListItems(inner)))
        }
    val outerItems = requirePlace(outer.listId).block.listItems()
    val outerIndex = outerItems.indexOfFirst { it.id == outer.itemId }
    val nestedHost = ListItem(outer.itemId, replacement)
    // The moved item lands directly after its former host item.
    return withItems(outer.listId, outerItems.replaced(outerIndex, listOf(nestedHost, moved)), ids)
}

/**
 * Lift an item out of a list that is not nested: the items before it stay in
 * the list, the item's blocks follow it, and the items after it form a new
 * list.
 */
fun EditorDocument.liftItemOutOfList(
    listId: NodeId,
    itemId: NodeId,
    ids: NodeIds,
): EditorDocument {
    val listBlock = requirePlace(listId).block
    val items = listBlock.listItems()
    val itemIndex = items.indexOfFirst { it.id == itemId }
    val before = items.subList(0, itemIndex)
    val paragraph = items[itemIndex].blocks
    val after = items.subList(itemIndex + 1, items.size)
    val pieces = listBlock.splitListAround(before, paragraph, after, ids)
    return replaceBlock(listId, pieces, ids)
}

/** [top] + [middle] + [bottom] as list pieces; each edge list keeps the kind. */
private fun EditorBlock.splitListAround(
    top: List<ListItem>,
    middle: List<EditorBlock>,
    bottom: List<ListItem>,
    ids: NodeIds,
): List<EditorBlock> {
    val pieces = mutableListOf<EditorBlock>()
    if (top.isNotEmpty()) pieces += withListItems(top)
    pieces += middle
    if (bottom.isNotEmpty()) {
        // The bottom piece reuses this list's id only when no top piece took it; otherwise it gets
        // a fresh id, keeping ids unique.
        pieces += if (top.isEmpty()) withListItems(bottom) else listCopy(ids.next(), bottom)
    }
    return pieces
}

/**
 * Join [listId]'s list with directly neighbouring lists of the same kind.
 * The preceding list absorbs it; it absorbs the following one.
 */
private fun EditorDocument.joinNeighbourLists(
    listId: NodeId,
    ids: NodeIds,
): EditorDocument {
    var document = this
    var place = requirePlace(listId)
    var list = place.block
    val preceding = place.siblings.getOrNull(place.index - 1)
    // A class match means the same list kind; the preceding list's fields are kept.
    if (preceding != null && preceding::class == list::class) {
        val joined = (preceding.withListItems(preceding.listItems() + list.listItems()))
        document = document.updateBlock(preceding.id) { joined }.withoutBlock(list.id, ids)
        // Removing the list shifts sibling indices, so the place is looked up again.
        place = document.requirePlace(joined.id)
        list = joined
    }
    val following = place.siblings.getOrNull(place.index + 1)
    if (following != null && following::class == list::class) {
        val joined = list.withListItems(list.listItems() + following.listItems())
        document = document.updateBlock(list.id) { joined }.withoutBlock(following.id, ids)
    }
    return document
}

private fun listKind(block: EditorBlock): ListKind =
    when (block) {
        is EditorBlock.BulletList -> ListKind.BULLET
        is EditorBlock.OrderedList -> ListKind.ORDERED
        else -> throw IllegalArgumentException("Block ${block.id} is not a list")
    }

private fun newList(kind: ListKind, id: NodeId, items: List<ListItem>): EditorBlock =
    when (kind) {
        ListKind.BULLET -> EditorBlock.BulletList(id, items)
        ListKind.ORDERED -> EditorBlock.OrderedList(id, 1, null, items)
    }

/** The place of the block holding [itemId]'s list, at any depth. */
fun EditorDocument.listPlaceOf(itemId: NodeId): Place? = findListPlace(blocks, Slot.Root, itemId)

private fun findListPlace(
    blocks: List<EditorBlock>,
    slot: Slot,
    itemId: NodeId,
): Place? {
    blocks.forEachIndexed { index, block ->
        if (block.isList() && block.listItems().any { it.id == itemId }) return Place(slot, index, blocks)
        for ((childSlot, children) in childSlots(block)) {
            findListPlace(children, childSlot, itemId)?.let { return it }
        }
    }
    return null
}
