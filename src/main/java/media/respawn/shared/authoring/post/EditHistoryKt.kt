/*
 * Estimates a document's size for the undo history's weight budget by summing a per-block cost
 * over the block tree. Each block costs NODE_WEIGHT plus the lengths of its strings, and every
 * nested level (list item, table row, table cell, inline node) adds another NODE_WEIGHT on top of
 * its contents.
 */
@file:JvmName("EditHistoryKt")

package media.respawn.shared.authoring.post

/** Fixed overhead added for every node. */
private const val NODE_WEIGHT: Long = 32

/** Approximate size of the document, used for the history's weight budget. */
public fun weight(document: EditorDocument): Long = document.blocks.sumOf(EditorBlock::weight)

/**
 * Recursive, so nesting is counted at every level. Example: a Textual block holding Text "hello"
 * and a HardBreak weighs 32 + (5 + 32) + (0 + 32) = 101.
 */
private fun EditorBlock.weight(): Long = NODE_WEIGHT + when (this) {
    is EditorBlock.Textual -> text.nodes.sumOf {
        // Only the characters of an inline node count; its marks add nothing.
        when (it) {
            is InlineNode.Text -> it.text.length
            is MarketLink -> it.query.length
            HardBreak -> 0
        } + NODE_WEIGHT
    }
    is EditorBlock.Container -> blocks.sumOf(EditorBlock::weight)
    is EditorBlock.BulletList -> items.sumOf { item -> item.blocks.sumOf(EditorBlock::weight) + NODE_WEIGHT }
    is EditorBlock.OrderedList -> items.sumOf { item -> item.blocks.sumOf(EditorBlock::weight) + NODE_WEIGHT }
    is EditorBlock.Table ->
        rows.sumOf { row -> row.cells.sumOf { cell -> cell.blocks.sumOf(EditorBlock::weight) + NODE_WEIGHT } + NODE_WEIGHT }
    is EditorBlock.CodeBlock -> code.length.toLong()
    is EditorBlock.Image -> (caption.length + (alt?.length ?: 0)).toLong()
    is EditorBlock.Gallery -> (caption.length + mediaIds.sumOf(String::length)).toLong()
    is EditorBlock.Video -> (caption.length + videoId.length).toLong()
    is EditorBlock.PostLinks -> (caption.length + links.sumOf { it.title.length + it.url.length }).toLong()
    is EditorBlock.HorizontalRule,
    is EditorBlock.GameCalendar,
    -> 0L
}
