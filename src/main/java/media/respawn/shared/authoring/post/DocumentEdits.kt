package media.respawn.shared.authoring.post

import media.respawn.shared.authoring.post.EditorBlock.AuthoredQuote
import media.respawn.shared.authoring.post.EditorBlock.BulletList
import media.respawn.shared.authoring.post.EditorBlock.CodeBlock
import media.respawn.shared.authoring.post.EditorBlock.Container
import media.respawn.shared.authoring.post.EditorBlock.Gallery
import media.respawn.shared.authoring.post.EditorBlock.GameCalendar
import media.respawn.shared.authoring.post.EditorBlock.Heading
import media.respawn.shared.authoring.post.EditorBlock.Highlight
import media.respawn.shared.authoring.post.EditorBlock.HorizontalRule
import media.respawn.shared.authoring.post.EditorBlock.Image
import media.respawn.shared.authoring.post.EditorBlock.Paragraph
import media.respawn.shared.authoring.post.EditorBlock.PostLinks
import media.respawn.shared.authoring.post.EditorBlock.Table
import media.respawn.shared.authoring.post.EditorBlock.Textual
import media.respawn.shared.authoring.post.EditorBlock.Video

/**
 * Enter in the text block under [at].
 *
 * Inside a code block, Enter inserts a newline, and at the very end of code
 * that already ends in two newlines it drops them and opens a new paragraph
 * after the code block. Inside a list item the list rules apply. An empty
 * block inside a container leaves the container. Everywhere else the block
 * splits at the caret.
 *
 * @throws IllegalArgumentException if the block holds no text or [at] is out of bounds.
 */
public fun EditorDocument.splitBlock(
    at: Caret.InText,
    ids: NodeIds,
): DocumentEdit {
    val place = textPlace(at)
    val block = place.block
    if (block is CodeBlock) return enterInCode(block, at.offset, ids)
    // Code blocks were handled above, so any other block that holds text is expected to be
    // Textual; the cast throws otherwise.
    block as Textual
    val slot: Slot = place.slot
    // List rules take precedence, so an empty block in a list item inside a container does not
    // lift out of the container.
    if (slot is Slot.InItem) return enterInListItem(place, slot, block, at.offset, ids)
    if (block.text.isEmpty && slot is Slot.InContainer) return liftEmptyOutOfContainer(place, slot, ids)
    return splitTextual(block, at.offset, ids)
}

/**
 * Splits a textual block at [offset]. At the end of the text an empty
 * paragraph opens after the block and takes the caret; at the start of a
 * block that is no paragraph an empty paragraph opens above it and the caret
 * stays in the block. Otherwise the block splits in two and the caret lands
 * at the start of the tail.
 */
public fun EditorDocument.splitTextual(
    block: Textual,
    offset: Int,
    ids: NodeIds,
): DocumentEdit {
    // This is checked before the offset-0 rule, so an empty block always gets a new paragraph
    // after it and the caret leaves the block.
    if (offset == block.text.length) {
        val paragraph = Paragraph(ids.next())
        return DocumentEdit(
            insertNextTo(block.id, listOf(paragraph), after = true, ids),
            Caret.InText(paragraph.id, offset = 0),
        )
    }
    // A paragraph at offset 0 falls through to the split: the head keeps the id with empty text,
    // and the tail gets a fresh id and all the text.
    if (offset == 0 && block !is Paragraph) {
        // An empty paragraph opens above the block, which keeps the caret.
        val paragraph = Paragraph(ids.next())
        return DocumentEdit(
            insertNextTo(block.id, listOf(paragraph), after = false, ids),
            Caret.InText(block.id, offset = 0),
        )
    }
    // "hello" split at 2 gives head "he" with the old id and tail "llo" with a new id.
    val (head, tail) = splitText(block, offset, ids)
    return DocumentEdit(
        replaceBlock(block.id, listOf(head, tail), ids),
        Caret.InText(tail.id, offset = 0),
    )
}

/**
 * A text block split at an offset: the head keeps the id of [block], the
 * tail is a copy of its kind with a fresh id holding the text from the offset.
 */
public fun splitText(
    block: Textual,
    offset: Int,
    ids: NodeIds,
): Pair<Textual, Textual> =
    block.withText(block.text.slice(0, offset)) to
        block.withIdAndText(ids.next(), block.text.slice(offset, block.text.length))

/** Enter inside a code block. */
private fun EditorDocument.enterInCode(
    block: CodeBlock,
    offset: Int,
    ids: NodeIds,
): DocumentEdit {
    // With code "a\n\n" and the caret at 3, the code becomes "a" and a paragraph follows. The
    // check needs the caret at the very end.
    if (offset == block.code.length && block.code.endsWith("\n\n")) {
        // A repeated Enter at the end leaves the code block.
        val paragraph = Paragraph(ids.next())
        val document = updateBlock(block.id) { block.copy(code = block.code.dropLast(2)) }
        return DocumentEdit(
            document.insertNextTo(block.id, listOf(paragraph), after = true, ids),
            Caret.InText(paragraph.id, offset = 0),
        )
    }
    // Code "ab" with the caret at 1 becomes "a\nb", with the caret at 2.
    val code = block.code.substring(0, offset) + "\n" + block.code.substring(offset)
    return DocumentEdit(
        updateBlock(block.id) { block.copy(code = code) },
        Caret.InText(block.id, offset = offset + 1),
    )
}

/**
 * Enter on an empty block inside a container: in the middle of the container
 * it splits before the block, as its first or last block the block lifts
 * out. The caret stays at the start of the block, which keeps its id.
 */
private fun EditorDocument.liftEmptyOutOfContainer(
    place: Place,
    slot: Slot.InContainer,
    ids: NodeIds,
): DocumentEdit {
    val block = place.block
    val container = requirePlace(slot.containerId).block as Container
    val lastBlock = place.siblings.lastIndex
    // True only strictly inside the siblings. With [A, B, empty, C] and index 2, A and B stay in
    // the container and a copy with a fresh id holds [empty, C], so the block itself does not
    // leave. A first, last or only block lifts out instead.
    val precedingExist = place.index in 1 until lastBlock
    val document = if (precedingExist) {
        val containerKept = container.withBlocks(place.siblings.subList(0, place.index))
        val tail = container.containerCopy(ids.next(), place.siblings.subList(place.index, place.siblings.size))
        replaceBlock(
            id = container.id,
            replacement = listOf(containerKept, tail),
            ids = ids,
        )
    } else {
        liftOutOfContainer(place, slot, ids)
    }
    return DocumentEdit(document, Caret.InText(block.id, offset = 0))
}

/**
 * Lifts the block at [place] out of its container: the siblings before it
 * stay in the container, the siblings after it move into a copy of the
 * container (into the container itself when nothing precedes the block).
 */
public fun EditorDocument.liftOutOfContainer(
    place: Place,
    slot: Slot.InContainer,
    ids: NodeIds,
): EditorDocument {
    val block: EditorBlock = place.block
    val container = requirePlace(slot.containerId).block as Container
    val siblingsBefore = place.siblings.subList(0, place.index)
    val siblingsAfter = place.siblings.subList(place.index + 1, place.siblings.size)
    // With siblings [A, X, B], X lifting out gives [container(A), X, copy(B)]. The container's own
    // id is used at most once, and a container with no siblings left disappears.
    val restored = buildList {
        if (siblingsBefore.isNotEmpty()) add(container.withBlocks(siblingsBefore))
        add(block)
        if (siblingsAfter.isNotEmpty()) {
            add(
                if (siblingsBefore.isEmpty()) {
                    container.withBlocks(siblingsAfter)
                } else {
                    container.containerCopy(ids.next(), siblingsAfter)
                },
            )
        }
    }
    return replaceBlock(container.id, restored, ids)
}

/**
 * Backspace at the start of [at]'s block. null when there is nothing to do.
 *
 * @throws IllegalArgumentException if [at] is not at offset 0, the block holds
 *   no text or [at] is out of bounds.
 */
public fun EditorDocument.joinBackward(
    at: Caret.InText,
    ids: NodeIds,
): DocumentEdit? {
    require(at.offset == 0) { "Backspace joins only at the start of a block, not at ${at.offset}" }
    val place = textPlace(at)
    val block = place.block
    val isFirstDocumentBlock = place.slot == Slot.Root && place.index == 0
    // Any other code block goes through the list rules and the join ladder like other text.
    if (block is CodeBlock && (block.code.isEmpty() || isFirstDocumentBlock)) {
        return clearToParagraph(place, ids)
    }
    // List rules come before the heading and join rules.
    listBackspace(place, ids)?.let { return it }
    // An empty heading at the start of the document or alone in a table cell
    // clears to a paragraph.
    if (
        block is Heading &&
        block.text.isEmpty &&
        isAtStartOfIsolation(place)
    ) {
        return clearToParagraph(place, ids)
    }
    return proseMirrorJoinBackward(place, ids)
}

/**
 * Comparing with the first caret of the first root block also matches a block nested at the very
 * start of the document.
 */
private fun EditorDocument.isAtStartOfIsolation(place: Place): Boolean =
    firstCaret(blocks.first()) == Caret.InText(place.block.id, offset = 0) ||
        (place.slot is Slot.InCell && place.siblings.size == 1)

/**
 * Turns the block into a paragraph with the same id and text, lifting it out
 * of an enclosing container.
 */
private fun EditorDocument.clearToParagraph(
    place: Place,
    ids: NodeIds,
): DocumentEdit {
    val block = place.block
    val text: RichText = if (block is CodeBlock) codeAsText(block.code) else (block as Textual).text
    val cleared = updateBlock(block.id) { Paragraph(block.id, text) }
    // Only a container slot lifts the paragraph out; items, cells and the root keep it in place.
    val document = when (val slot: Slot = place.slot) {
        is Slot.InContainer -> {
            // The place is looked up again in the cleared document, because the old place still
            // holds the heading or code block and liftOutOfContainer puts place.block back into
            // the tree.
            val p = cleared.requirePlace(block.id)
            cleared.liftOutOfContainer(p, slot, ids)
        }
        is Slot.InItem, Slot.Root, is Slot.InCell ->
            cleared
    }
    return DocumentEdit(document, Caret.InText(block.id, offset = 0))
}

/** The join ladder below the structural rules of [joinBackward]. */
private fun EditorDocument.proseMirrorJoinBackward(
    place: Place,
    ids: NodeIds,
): DocumentEdit? {
    val block = place.block
    val caret = Caret.InText(block.id, offset = 0)
    val cut = cutBefore(place)
    // Null only at the start of the document or of a cell. A block whose containers all lead up to
    // there lifts out of its own container.
    if (cut == null) {
        return when (val slot: Slot = place.slot) {
            is Slot.InContainer -> DocumentEdit(liftOutOfContainer(place, slot, ids), caret)
            else -> null
        }
    }
    val after = cut.block
    // The loop in cutBefore left only on a nonzero index, so a previous sibling exists.
    val before = cut.siblings[cut.index - 1]
    // A table before the cut takes part in none of the join and wrap rules.
    val tableJoin = before is Table
    val joined = if (!tableJoin) joinMaybeClear(cut, before, after, ids) else null
    // A null caret means the empty before was removed, and the caret stays at the block start.
    if (joined != null) return DocumentEdit(joined.first, joined.second ?: caret)
    if (!tableJoin) {
        wrapIntoBefore(cut, before, after, ids)?.let { document ->
            return DocumentEdit(document, caret)
        }
    }
    // The cut lies above the block's own container: the block lifts out of it.
    if (after.id != block.id) {
        return DocumentEdit(liftOutOfContainer(place, place.slot as Slot.InContainer, ids), caret)
    }
    val backCaret = endTextCaret(before)
    // A list before the block takes the block's text into its last text block.
    if (before !is Table && before.isList() && backCaret != null) {
        val document = updateBlock(backCaret.blockId) { joinText(it, block) }.withoutBlock(block.id, ids)
        return DocumentEdit(document, backCaret)
    }
    // An empty block goes away, unless it is the last block of the document.
    if (block.textLength() == 0) {
        val lastDocumentBlock = place.slot == Slot.Root && place.index == place.siblings.lastIndex
        val document = if (lastDocumentBlock) this else withoutBlock(block.id, ids)
        // With no text end in before, the whole block before is selected.
        return DocumentEdit(document, backCaret ?: Caret.OnBlock(before.id))
    }
    return when {
        // An atom before is deleted whole and the caret stays; any other block is selected.
        before.isAtom() -> DocumentEdit(withoutBlock(before.id, ids), caret)
        else -> DocumentEdit(this, Caret.OnBlock(before.id))
    }
}

/**
 * The place whose previous sibling the backward join works against: [start]
 * itself, or the nearest enclosing container that is not first among its
 * siblings. Null at the start of the document or of a table cell.
 */
private fun EditorDocument.cutBefore(start: Place): Place? {
    var place = start
    while (place.index == 0) {
        val slot: Slot = place.slot
        when (slot) {
            Slot.Root, is Slot.InCell -> return null
            is Slot.InContainer -> place = requirePlace(slot.containerId)
            is Slot.InItem -> error("The first block of list item ${slot.itemId} is handled by the list rules")
        }
    }
    return place
}

/**
 * Joins two text blocks, two containers or two lists; an empty text block
 * before is removed instead. Null when none of these applies. A null caret
 * keeps the caller's.
 */
private fun EditorDocument.joinMaybeClear(
    cut: Place,
    before: EditorBlock,
    after: EditorBlock,
    ids: NodeIds,
): Pair<EditorDocument, Caret?>? {
    val sameTextBlocks = before.holdsText() && after.holdsText()
    val sameContainers = before is Container && after is Container
    val sameLists = before.isList() && after.isList()
    // The kinds must match. Code blocks count as text blocks here through holdsText.
    if (!sameTextBlocks && !sameContainers && !sameLists) return null
    val beforeIsEmpty = before.holdsText() && before.textLength() == 0
    // When before leads a list item (index 0 of the item) and after is not a paragraph, before is
    // kept and the join rules below apply.
    val emptiesOutOfList = cut.slot !is Slot.InItem || (cut.index - 1 != 0) || after is Paragraph
    if (beforeIsEmpty && emptiesOutOfList) {
        return withoutBlock(before.id, ids) to null
    }
    return when {
        sameTextBlocks -> {
            // The caret sits at the join point.
            val caret = Caret.InText(before.id, offset = before.textLength())
            updateBlock(before.id) { joinText(it, after) }.withoutBlock(after.id, ids) to caret
        }
        sameContainers -> {
            // The merged container keeps before's id, and after is removed.
            val merged = before.withBlocks(before.blocks + after.blocks)
            updateBlock(before.id) { merged }.withoutBlock(after.id, ids) to null
        }
        else -> {
            val merged = before.withListItems(before.listItems() + after.listItems())
            updateBlock(before.id) { merged }.withoutBlock(after.id, ids) to null
        }
    }
}

/**
 * Moves [after] into the container before it, or as a new item into the list
 * before it when [after] is a paragraph. Null when neither applies.
 */
private fun EditorDocument.wrapIntoBefore(
    cut: Place,
    before: EditorBlock,
    after: EditorBlock,
    ids: NodeIds,
): EditorDocument? {
    var wrapped: EditorBlock = when {
        before is Container -> before.withBlocks(before.blocks + after)
        // The paragraph becomes the only block of a new item with a fresh id.
        before.isList() && after is Paragraph -> before.withListItems(
            before.listItems() + ListItem(ids.next(), listOf(after)),
        )
        else -> return null
    }
    // A following sibling of the same kind merges into the wrapped block too.
    val absorbed = cut.siblings.getOrNull(cut.index + 1)?.takeIf { it::class == before::class }
    if (absorbed != null) {
        wrapped = if (wrapped is Container) {
            // The cast holds because absorbed has the same class as before, which is a container
            // here.
            wrapped.withBlocks(wrapped.blocks + (absorbed as Container).blocks)
        } else {
            wrapped.withListItems(wrapped.listItems() + absorbed.listItems())
        }
    }
    val consumed = listOfNotNull(after.id, absorbed?.id)
    val result = wrapped
    val siblings = cut.siblings
        .filterNot { it.id in consumed }
        .map { if (it.id == before.id) result else it }
    // The whole sibling list of the slot is replaced, with after and the absorbed block dropped.
    return withSlot(cut.slot, siblings, ids)
}

/**
 * Delete at the end of [at]'s block joins what follows into it: the next
 * block, the next list item, or the first block of a following container.
 * null when there is nothing to join.
 *
 * @throws IllegalArgumentException if [at] is not at the block end, the block
 *   holds no text or [at] is out of bounds.
 */
public fun EditorDocument.joinForward(
    at: Caret.InText,
    ids: NodeIds,
): DocumentEdit? {
    val place = textPlace(at)
    val block = place.block
    require(at.offset == block.textLength()) {
        "Delete joins only at the end of a block, not at ${at.offset}"
    }
    val cut = cutAfter(place) ?: return null
    return when (cut) {
        is ForwardCut.Items -> DocumentEdit(joinNextItem(cut, ids), at)
        is ForwardCut.Blocks -> deleteForward(place, cut.before, at, ids)
    }
}

/**
 * Where Delete after [start] joins: the next item of the enclosing list, or
 * the next sibling of [start] or of the nearest enclosing block that is not
 * last. Null at the end of the document or of a table cell, and before an
 * empty paragraph that ends the document.
 */
private fun EditorDocument.cutAfter(start: Place): ForwardCut? {
    var place = start
    // own stays true only if the loop stops at the first step, meaning the caret block itself is
    // the last block of its item.
    var own = true
    while (place.index == place.siblings.lastIndex) {
        when (val slot = place.slot) {
            Slot.Root, is Slot.InCell -> return null
            is Slot.InContainer -> place = requirePlace(slot.containerId)
            is Slot.InItem -> {
                val list = requirePlace(slot.listId)
                // An item that is not its list's last joins the following item.
                if (list.block.listItems().last().id != slot.itemId) {
                    return ForwardCut.Items(slot.listId, slot.itemId, own)
                }
                place = list
            }
        }
        own = false
    }
    // The loop stopped below the last index, so a next sibling exists.
    val after = place.siblings[place.index + 1]
    // The empty paragraph that ends the document is never joined into.
    if (
        place.slot == Slot.Root &&
        place.index + 1 == place.siblings.lastIndex &&
        after is Paragraph &&
        after.text.isEmpty
    ) {
        return null
    }
    return ForwardCut.Blocks(place)
}

/**
 * Folds the item after [cut]'s item into it. When the caret is in the item's
 * own last block, that block joins the first block of the next item;
 * otherwise the next item's blocks are appended.
 */
private fun EditorDocument.joinNextItem(cut: ForwardCut.Items, ids: NodeIds): EditorDocument {
    val list = requirePlace(cut.listId).block
    val items = list.listItems()
    val position = items.indexOfFirst { item -> item.id == cut.itemId }
    val keeper = items[position]
    val folded = items[position + 1]
    // Item ["ab"] followed by ["cd", X] becomes ["abcd", X] when own is true, and ["ab", "cd", X]
    // otherwise.
    val blocks = if (cut.own) {
        keeper.blocks.dropLast(1) +
            joinText(keeper.blocks.last(), folded.blocks.first()) +
            folded.blocks.drop(1)
    } else {
        keeper.blocks + folded.blocks
    }
    // The keeper keeps its id, and the folded item is dropped from the list.
    return withItems(
        listId = cut.listId,
        items = items
            .replaced(position, listOf(ListItem(keeper.id, blocks)))
            .filterNot { item -> item.id == folded.id },
        ids = ids,
    )
}

/**
 * Joins [cut]'s block with its next sibling: joins, wraps and lifts first,
 * then removing an empty block or a following atom, else selecting the next
 * block.
 */
private fun EditorDocument.deleteForward(
    place: Place,
    cut: Place,
    at: Caret.InText,
    ids: NodeIds,
): DocumentEdit {
    val block = place.block
    val before = cut.block
    // The shadowing cut points at the following sibling, so before sits at cut.index - 1 and after
    // at cut.index, the same shape the backward join uses.
    val cut = cut.copy(index = cut.index + 1)
    val after = cut.block
    // A following table takes part in no join, wrap or lift.
    if (after !is Table) {
        val joined = joinMaybeClear(cut, before, after, ids)
        if (joined != null) {
            val document = joined.first
            // Either block was the empty block removed by joinMaybeClear, or it went with after's
            // removal, so the caret moves to the start of after.
            val caret = if (document.block(block.id) == null) firstCaret(after) else at
            return DocumentEdit(document, caret)
        }
        wrapIntoBefore(cut, before, after, ids)?.let { document ->
            return DocumentEdit(document, at)
        }
        liftFirstOut(after, ids)?.let { document ->
            return DocumentEdit(document, at)
        }
    }
    // The leading block of a list item is not removed here.
    val indented = place.slot is Slot.InItem && place.index == 0
    if (block.textLength() == 0 && !indented) {
        return DocumentEdit(withoutBlock(block.id, ids), firstCaret(after))
    }
    return when {
        // A following atom is deleted only when the cut is at the caret block's own level.
        // Otherwise the next block is selected.
        after.isAtom() && before.id == block.id -> DocumentEdit(withoutBlock(after.id, ids), at)
        else -> DocumentEdit(this, Caret.OnBlock(after.id))
    }
}

/**
 * Lifts the first block of the container [after] out of it, or the first item
 * out of the list [after]; null when [after] is neither.
 */
private fun EditorDocument.liftFirstOut(after: EditorBlock, ids: NodeIds): EditorDocument? =
    when {
        after is Container ->
            liftOutOfContainer(requirePlace(after.blocks.first().id), Slot.InContainer(after.id), ids)
        after.isList() -> liftItemOutOfList(after.id, after.listItems().first().id, ids)
        else -> null
    }

/** Blocks with neither text nor child blocks, which delete whole. */
public fun EditorBlock.isAtom(): Boolean =
    this is HorizontalRule || this is Image || this is Gallery ||
        this is Video || this is PostLinks || this is GameCalendar

/**
 * Inserts [block] at [at]. After a horizontal rule the caret moves to the
 * block that follows it, or to a new paragraph; otherwise it lands at the
 * start of [block].
 *
 * @throws IllegalArgumentException if [block] is already in the document.
 */
public fun EditorDocument.insertBlock(
    at: Caret,
    block: EditorBlock,
    ids: NodeIds,
): DocumentEdit {
    // Ids must stay unique in the document, so a block already present is rejected.
    require(this.block(block.id) == null) { "Block ${block.id} is already in the document" }
    val document = placeBlock(at, listOf(block), ids)
    return when (block) {
        is HorizontalRule -> document.caretAfterRule(block.id, ids)
        else -> DocumentEdit(document, firstCaret(block))
    }
}

/**
 * Places [inserted] at [at]: in place of the block under a [Caret.OnBlock]
 * or of an empty text block, beside the text block at either end of its
 * text, or into it, splitting it at the caret.
 *
 * @throws IllegalArgumentException if [at] is outside its block.
 */
public fun EditorDocument.placeBlock(
    at: Caret,
    inserted: List<EditorBlock>,
    ids: NodeIds,
): EditorDocument {
    val place = requirePlace(at.blockId)
    val block = place.block
    return when (at) {
        is Caret.OnBlock -> replaceBlock(block.id, inserted, ids)
        is Caret.InText -> {
            require(block.holdsText() && at.offset in 0..block.textLength()) {
                "Caret $at is outside block ${block.id}"
            }
            if (block !is Textual) {
                // A code block keeps its code; the blocks go after it.
                return insertNextTo(block.id, inserted, after = true, ids)
            }
            val text = block
            val length = text.text.length
            // An empty block is replaced, unless it leads a list item.
            val splitAtStart = place.slot !is Slot.InItem || place.index != 0
            if (length == 0 && splitAtStart) {
                return replaceBlock(block.id, inserted, ids)
            }
            // The length branch comes first, so an empty block that leads a list item (length 0,
            // offset 0) gets the blocks after it rather than before it.
            when (at.offset) {
                length -> insertNextTo(
                    id = block.id,
                    inserted = inserted,
                    after = true,
                    ids = ids,
                )
                0 -> insertNextTo(block.id, inserted, after = false, ids)
                else -> {
                    // "abcd" at 2 gives ["ab", inserted…, "cd"], and the head keeps the id.
                    val (head, tail) = splitText(text, at.offset, ids)
                    replaceBlock(
                        id = block.id,
                        replacement = listOf(head) + inserted + tail,
                        ids = ids,
                    )
                }
            }
        }
    }
}

/**
 * Where the caret lands after a horizontal rule is inserted: in the block
 * directly after it, or in a new paragraph there when nothing follows. A
 * block without text is selected whole.
 */
private fun EditorDocument.caretAfterRule(ruleId: NodeId, ids: NodeIds): DocumentEdit {
    val place = requirePlace(ruleId)
    val next = place.siblings.getOrNull(place.index + 1)
    if (next == null) {
        val paragraph = Paragraph(ids.next())
        return DocumentEdit(
            insertNextTo(ruleId, listOf(paragraph), after = true, ids),
            Caret.InText(paragraph.id, offset = 0),
        )
    }
    if (next.holdsText()) {
        return DocumentEdit(this, Caret.InText(next.id, offset = 0))
    }
    return DocumentEdit(this, Caret.OnBlock(next.id))
}

/**
 * Swaps the block [id] with its sibling above or below. Null when there is no
 * such sibling, when the move would touch the leading block of a list item,
 * or when it would involve the empty paragraph that ends the document.
 */
public fun EditorDocument.moveBlock(
    id: NodeId,
    direction: MoveDirection,
    ids: NodeIds,
): DocumentEdit? {
    val place = requirePlace(id)
    // Moving block 1 up swaps it with block 0. Moving the last block down is out of range.
    val moved = if (direction == MoveDirection.UP) place.index - 1 else place.index + 1
    // && binds tighter than ||: moves out of range fail, and so do moves inside a list item that
    // touch index 0.
    if (moved !in place.siblings.indices || place.slot is Slot.InItem && (place.index == 0 || moved == 0)) {
        return null
    }
    // The trailing empty paragraph of the document neither moves nor is swapped with.
    val last = place.siblings.last()
    if (
        place.slot == Slot.Root &&
        last is Paragraph &&
        last.text.isEmpty &&
        (place.index == place.siblings.lastIndex || moved == place.siblings.lastIndex)
    ) {
        return null
    }
    val swapped = place.siblings.toMutableList()
    swapped[place.index] = place.siblings[moved]
    swapped[moved] = place.block
    return DocumentEdit(
        withSlot(place.slot, swapped, ids),
        Caret.OnBlock(id),
    )
}

/**
 * Duplicates [id]: a clone with fresh ids placed after it, with the caret on
 * the clone.
 */
public fun EditorDocument.duplicateBlock(id: NodeId, ids: NodeIds): DocumentEdit {
    val clone = requirePlace(id).block.withFreshIds(ids)
    return DocumentEdit(
        insertNextTo(id, listOf(clone), after = true, ids),
        Caret.OnBlock(clone.id),
    )
}

/**
 * Deletes [id]; the caret moves to the start of the next sibling, or to the
 * end of the previous one, looking out through the enclosing blocks when the
 * block had no siblings.
 */
public fun EditorDocument.deleteBlock(id: NodeId, ids: NodeIds): DocumentEdit {
    val place = requirePlace(id)
    val document = withoutBlock(id, ids)
    return DocumentEdit(document, neighbourCaret(place, document))
}

private fun EditorDocument.neighbourCaret(place: Place, after: EditorDocument): Caret {
    // Siblings are read from the document before deletion, and they are still present after it.
    place.siblings.getOrNull(place.index + 1)?.let { return firstCaret(it) }
    place.siblings.getOrNull(place.index - 1)?.let { return endCaret(it) }
    return when (val slot: Slot = place.slot) {
        // Carets on the root or a cell come from the document after deletion, since the old one
        // still holds the deleted block.
        Slot.Root -> firstCaret(after.blocks.last())
        is Slot.InCell -> firstCaret(after.slotBlocks(slot).first())
        is Slot.InContainer -> neighbourCaret(requirePlace(slot.containerId), after)
        is Slot.InItem -> {
            val list = requirePlace(slot.listId)
            val items = list.block.listItems()
            val position = items.indexOfFirst { item -> item.id == slot.itemId }
            // The next item takes the caret, else the previous one, else the
            // list's own neighbours.
            items.getOrNull(position + 1)?.let { item -> firstCaret(item.blocks.first()) }?.let { return it }
            items.getOrNull(position - 1)?.let { item ->
                return endCaret(item.blocks.last())
            }
            neighbourCaret(list, after)
        }
    }
}

/**
 * Toggles a heading of [level] on the text block under [at], which keeps its
 * id; a heading of the same level turns back into a paragraph.
 *
 * @throws IllegalArgumentException if [level] is outside [BodyBounds.headingLevel].
 */
public fun EditorDocument.toggleHeading(
    at: Caret.InText,
    level: Int,
    ids: NodeIds,
): DocumentEdit {
    require(level in BodyBounds.headingLevel) {
        "Heading level $level is outside ${BodyBounds.headingLevel}"
    }
    val current = textPlace(at).block
    // The same level turns the heading back into a paragraph, and any other level replaces it.
    val removes = current is Heading && current.level == level
    return setTextBlockKind(at, ids) { id, text ->
        if (removes) Paragraph(id, text) else Heading(id, level, text)
    }
}

/**
 * Toggles a code block on the text block under [at]: a text block becomes
 * code and a code block becomes a paragraph, both keeping the id.
 */
public fun EditorDocument.toggleCodeBlock(at: Caret.InText, ids: NodeIds): DocumentEdit {
    val current = textPlace(at).block
    if (current is CodeBlock) {
        // The caret keeps its offset.
        return DocumentEdit(
            updateBlock(current.id) { Paragraph(current.id, codeAsText(current.code)) },
            at,
        )
    }
    current as Textual
    val code = CodeBlock(current.id, null, current.text.toCode())
    // The offset is measured on the converted prefix, so the caret keeps its place even when
    // toCode changes the text length.
    val codeOffset = current.text.slice(0, at.offset).toCode().length
    return DocumentEdit(
        textBlockOutOfItem(current.id, ids).replaceBlock(current.id, listOf(code), ids),
        Caret.InText(current.id, codeOffset),
    )
}

/**
 * Replaces the block under [at] with the text block [make] builds from its id
 * and text. A block other than a paragraph that leads a list item first lifts
 * the item out of its list.
 */
private fun EditorDocument.setTextBlockKind(
    at: Caret.InText,
    ids: NodeIds,
    make: (id: NodeId, text: RichText) -> Textual,
): DocumentEdit {
    val current = textPlace(at).block
    val text: RichText = if (current is CodeBlock) codeAsText(current.code) else (current as Textual).text
    val block = make(current.id, text)
    // A paragraph may lead a list item, but any other kind first lifts the item out of its list.
    val document = when (block) {
        is Paragraph -> this
        else -> textBlockOutOfItem(current.id, ids)
    }
    return DocumentEdit(document.replaceBlock(current.id, listOf(block), ids), at)
}

/**
 * Lifts the list item that block [id] leads out of its list. A block further
 * into the item stays where it is.
 */
private fun EditorDocument.textBlockOutOfItem(id: NodeId, ids: NodeIds): EditorDocument {
    val place = requirePlace(id)
    val slot = place.slot
    if (slot is Slot.InItem && place.index == 0) {
        return liftItemOutOfList(slot.listId, slot.itemId, ids)
    }
    return this
}

/**
 * Toggles a wrapper of [kind] around the text block under [at]: inside such a
 * wrapper the block lifts out of its container, otherwise it gets wrapped.
 * Null when the block is not directly in a container to lift out of, or when
 * it leads a list item.
 */
public fun EditorDocument.toggleWrap(
    at: Caret.InText,
    kind: WrapperKind,
    ids: NodeIds,
): DocumentEdit? {
    val place = textPlace(at)
    val block = place.block
    // Any wrapper of that kind up the tree counts, but only an immediate container is lifted out
    // of, whatever its kind. A block in a list or cell gets null.
    if (insideWrapper(place.slot, kind)) {
        return when (val slot: Slot = place.slot) {
            is Slot.InContainer -> DocumentEdit(liftOutOfContainer(place, slot, ids), at)
            else -> null
        }
    }
    if (place.slot is Slot.InItem && place.index == 0) return null
    val wrapper = when (kind) {
        WrapperKind.AUTHORED_QUOTE -> AuthoredQuote(ids.next(), "", listOf(block))
        WrapperKind.HIGHLIGHT -> Highlight(ids.next(), listOf(block))
    }
    // The block keeps its id inside the wrapper, so the caret stays valid.
    return DocumentEdit(replaceBlock(block.id, listOf(wrapper), ids), at)
}

/** Whether the block at [slot] sits anywhere below a wrapper of [kind]. */
private fun EditorDocument.insideWrapper(slot: Slot, kind: WrapperKind): Boolean =
    when (slot) {
        Slot.Root -> false
        is Slot.InContainer -> {
            val place = requirePlace(slot.containerId)
            val matches = when (kind) {
                WrapperKind.AUTHORED_QUOTE -> place.block is AuthoredQuote
                WrapperKind.HIGHLIGHT -> place.block is Highlight
            }
            matches || insideWrapper(place.slot, kind)
        }
        is Slot.InItem -> insideWrapper(requirePlace(slot.listId).slot, kind)
        is Slot.InCell -> insideWrapper(requirePlace(slot.tableId).slot, kind)
    }

/**
 * The place of the block under [at], which must hold text with the offset
 * inside it.
 *
 * @throws IllegalArgumentException if the block holds no text or the offset
 *   is out of bounds.
 */
public fun EditorDocument.textPlace(at: Caret.InText): Place {
    val place = requirePlace(at.blockId)
    val block = place.block
    require(block.holdsText()) { "Block ${block.id} holds no text" }
    // The range is inclusive: an offset equal to the length is the caret after the last character.
    require(at.offset in 0..block.textLength()) {
        "Offset ${at.offset} is outside block ${block.id}"
    }
    return place
}

/**
 * The heading level, code block state, list kind and enclosing wrappers of
 * the text block [id].
 *
 * @throws IllegalArgumentException if the block holds no text.
 */
public fun EditorDocument.blockKinds(id: NodeId): BlockKinds {
    val place = requirePlace(id)
    val block = place.block
    require(block.holdsText()) { "Block $id holds no text" }
    val list = when (val slot: Slot = place.slot) {
        is Slot.InItem ->
            if (requirePlace(slot.listId).block is BulletList) ListKind.BULLET else ListKind.ORDERED
        else -> null
    }
    return BlockKinds(
        (block as? Heading)?.level,
        block is CodeBlock,
        list,
        WrapperKind.entries.filterTo(mutableSetOf()) { insideWrapper(place.slot, it) },
    )
}
