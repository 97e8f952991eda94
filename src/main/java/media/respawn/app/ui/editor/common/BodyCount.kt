package media.respawn.app.ui.editor.common

import media.respawn.shared.authoring.post.EditorBlock
import media.respawn.shared.authoring.post.EditorDocument
import media.respawn.shared.authoring.post.InlineNode

/**
 * Walks a draft's article content to count its words and pictures. A word is a run of letters or digits,
 * allowing a hyphen or apostrophe between them, so "как-то" is one word and a stray dash still stands apart.
 * Pictures count wherever they sit -- full-width images and photo grids alike.
 */
internal class BodyCount {
    var words = 0
        private set
    var pictures = 0
        private set

    /**
     * Adds to the running totals without resetting, so a second call sums both documents.
     */
    fun count(document: EditorDocument) = blocks(document.blocks)

    private fun blocks(blocks: List<EditorBlock>) = blocks.forEach { block(it) }

    /**
     * Every block kind is named, so a new kind must be sorted into counted or skipped.
     */
    private fun block(block: EditorBlock) {
        when (block) {
            is EditorBlock.Textual -> text(block.text.nodes)

            is EditorBlock.Container -> blocks(block.blocks)

            is EditorBlock.BulletList -> block.items.forEach { blocks(it.blocks) }
            is EditorBlock.OrderedList -> block.items.forEach { blocks(it.blocks) }

            is EditorBlock.Table -> block.rows.forEach { row -> row.cells.forEach { blocks(it.blocks) } }

            is EditorBlock.CodeBlock -> words += wordsOf(block.code)

            is EditorBlock.Image -> if (block.mediaId != null) pictures += 1
            is EditorBlock.Gallery -> pictures += block.mediaIds.size

            // Carry no countable prose -- rules, media and embeds stand on their own.
            is EditorBlock.HorizontalRule,
            is EditorBlock.Video,
            is EditorBlock.PostLinks,
            is EditorBlock.GameCalendar,
            -> Unit
        }
    }

    /**
     * Any node other than InlineNode.Text becomes a space and splits the words on either side.
     */
    private fun text(text: List<InlineNode>) {
        // Joining the runs first lets a word split across styling -- bold, italic, a link -- count as one.
        words += wordsOf(text.joinToString("") { (it as? InlineNode.Text)?.text ?: " " })
    }

    /**
     * "rock 'n' roll" gives 3 and "don’t stop" gives 2, because an apostrophe counts only between
     * letters or digits.
     */
    private fun wordsOf(text: String): Int = WORD.findAll(text).count()

    private companion object {
        val WORD = Regex("[\\p{L}\\p{N}]+(?:['’-][\\p{L}\\p{N}]+)*")
    }
}
