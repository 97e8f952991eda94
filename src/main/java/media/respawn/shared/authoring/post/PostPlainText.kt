package media.respawn.shared.authoring.post

/** Separator between paragraphs. */
private const val PARAGRAPH_BREAK = "\n\n"

/**
 * The post as plain text: the title and kicker when not blank, then the readable text of the
 * body's blocks, separated by blank lines.
 */
fun PostContent.plainText(): String =
    buildList {
        // Title and kicker lead, and a null or blank one is skipped rather than leaving an empty
        // paragraph. A body that is not OpenedBody.Editable adds nothing, so the result may be
        // only these, or an empty string.
        fields.title?.takeUnless { it.isBlank() }?.let(::add)
        fields.kicker?.takeUnless { it.isBlank() }?.let(::add)
        (body as? OpenedBody.Editable)?.document?.blocks?.let { addAll(blocksText(it)) }
    }.joinToString(PARAGRAPH_BREAK)

/**
 * Blank block text is dropped, so a GameCalendar or an empty caption leaves no doubled break.
 * Nested containers recurse through here.
 */
private fun blocksText(blocks: List<EditorBlock>): List<String> =
    blocks.mapNotNull { blockText(it).ifBlank { null } }

// Exhaustive over EditorBlock, so a new block kind has to be handled here.
private fun blockText(block: EditorBlock): String = when (block) {
    is EditorBlock.Paragraph -> plain(block.text.nodes)
    is EditorBlock.Heading -> plain(block.text.nodes)
    is EditorBlock.CodeBlock -> block.code
    is EditorBlock.HorizontalRule -> "—"
    is EditorBlock.Image -> block.caption
    is EditorBlock.Gallery -> block.caption
    is EditorBlock.Video -> block.caption
    is EditorBlock.PostLinks -> (listOf(block.caption) + block.links.map { "${it.title} — ${it.url}" }).lines()
    is EditorBlock.GameCalendar -> ""
    is EditorBlock.BulletList -> block.items.joinToString("\n") { "• ${itemText(it)}" }
    is EditorBlock.OrderedList -> block.items
        .mapIndexed { index, item -> "${block.start + index}. ${itemText(item)}" }
        .joinToString("\n")
    is EditorBlock.Blockquote -> blocksText(block.blocks).joinToString(PARAGRAPH_BREAK)
    is EditorBlock.Highlight -> blocksText(block.blocks).joinToString(PARAGRAPH_BREAK)
    is EditorBlock.AuthoredQuote ->
        (blocksText(block.blocks) + listOf("— ${block.author}").filter { block.author.isNotBlank() })
            .joinToString(PARAGRAPH_BREAK)
    is EditorBlock.Table -> block.rows.joinToString("\n") { row ->
        row.cells.joinToString(" | ") { cell -> blocksText(cell.blocks).joinToString(" ") }
    }
}

/**
 * Item blocks join with single newlines, so an item stays on consecutive lines after its bullet or
 * number; an ordered list starting at 3 reads "3. a" then "4. b".
 */
private fun itemText(item: ListItem): String = blocksText(item.blocks).joinToString("\n")

// The non-blank lines of the given segments joined in order, so optional rows drop without gaps or
// stray separators.
private fun List<String>.lines(): String =
    filter { it.isNotBlank() }.joinToString("\n")

/**
 * Nodes are concatenated with no separator; a MarketLink contributes only its query.
 */
private fun plain(nodes: List<InlineNode>): String =
    nodes.joinToString("") {
        when (it) {
            is InlineNode.Text -> it.text
            HardBreak -> "\n"
            is MarketLink -> it.query
        }
    }
