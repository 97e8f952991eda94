/*
 * Converts an API post body into editor blocks by walking it recursively and giving each node a
 * dotted path such as "body.3.content.0". Every check goes through valid, which returns the
 * condition and records an InvalidValue reason when it fails; unknown block, inline and mark types
 * record their own reasons. A node that fails becomes null. Lists, rich text, mark sets and tables
 * are rejected whole if any child fails, while block sequences only drop the failed child. Reading
 * also fills the media, video, calendar and cell-colour maps that cache() hands out, and every
 * editor node takes its id from the shared ids sequence.
 */
package media.respawn.shared.authoring.post

import media.respawn.shared.api.models.AuthoredQuoteBlock
import media.respawn.shared.api.models.Block
import media.respawn.shared.api.models.BlockquoteBlock
import media.respawn.shared.api.models.BoldMark
import media.respawn.shared.api.models.BulletListBlock
import media.respawn.shared.api.models.CalendarRelease
import media.respawn.shared.api.models.CodeBlock
import media.respawn.shared.api.models.CodeMark
import media.respawn.shared.api.models.GalleryBlock
import media.respawn.shared.api.models.GameCalendarBlock
import media.respawn.shared.api.models.HardBreakInline
import media.respawn.shared.api.models.HeadingBlock
import media.respawn.shared.api.models.HighlightBlock
import media.respawn.shared.api.models.HorizontalRuleBlock
import media.respawn.shared.api.models.ImageBlock
import media.respawn.shared.api.models.Inline
import media.respawn.shared.api.models.ItalicMark
import media.respawn.shared.api.models.LinkMark
import media.respawn.shared.api.models.Mark
import media.respawn.shared.api.models.MarketLinkInline
import media.respawn.shared.api.models.OrderedListBlock
import media.respawn.shared.api.models.ParagraphBlock
import media.respawn.shared.api.models.PostLinkBlock
import media.respawn.shared.api.models.ResolvedMedia
import media.respawn.shared.api.models.StrikeMark
import media.respawn.shared.api.models.TableBlock
import media.respawn.shared.api.models.TextInline
import media.respawn.shared.api.models.UnderlineMark
import media.respawn.shared.api.models.UnknownBlock
import media.respawn.shared.api.models.UnknownInline
import media.respawn.shared.api.models.UnknownMark
import media.respawn.shared.api.models.VideoEmbedBlock
import media.respawn.shared.api.models.VideoPlatformInput

/**
 * Reads an API body into editor blocks, recording in [reasons] every node it cannot keep and why.
 * [cache] holds the display data the editor blocks do not carry: resolved media, video previews,
 * calendar releases and table cell colours.
 */
internal class BodyReader(private val ids: NodeIds) {
    /**
     * Reasons build up across every blocks call on this instance and are never cleared.
     */
    val reasons = mutableListOf<ReadOnlyReason>()
    /**
     * Keyed by media id; a later block with the same id overwrites the earlier entry.
     */
    private val media = mutableMapOf<String, ResolvedMedia>()
    private val videos = mutableMapOf<VideoKey, VideoDisplay>()
    private val calendars = mutableMapOf<CalendarMonth, List<CalendarRelease>>()
    /**
     * Maps a cell's requested background colour to the safe colour the API returned for it.
     */
    private val cellColors = mutableMapOf<String, String>()

    /**
     * The maps fill only while blocks runs, so a cache taken before reading holds nothing.
     */
    fun cache() = BodyDisplayCache(media, videos, calendars, cellColors)

    /**
     * Child paths are the parent path plus the index, so "body" gives "body.0", "body.1". Failed
     * blocks are dropped, which can make the result shorter than the input.
     */
    fun blocks(
        blocks: List<Block>,
        path: String,
    ): List<EditorBlock> = blocks.mapIndexedNotNull { index, block -> block(block, "$path.$index") }

    /**
     * Children are read first, so their reasons are recorded even when the input is empty. A
     * non-empty container whose children all fail is still accepted with fewer children, possibly
     * none.
     */
    private fun containerBlocks(
        blocks: List<Block>,
        path: String,
    ): List<EditorBlock>? = blocks(blocks, path).takeIf { valid(blocks.isNotEmpty(), path, "no blocks") }

    private fun block(
        block: Block,
        path: String,
    ): EditorBlock? =
        when (block) {
            is ParagraphBlock -> richText(block.content, "$path.content")?.let { EditorBlock.Paragraph(ids.next(), it) }
            is HeadingBlock -> {
                // The content is read before the level check, so a bad level and bad content each
                // record a reason.
                val content = richText(block.content, "$path.content")
                if (inBounds(block.level, BodyBounds.headingLevel, "$path.level") && content != null) {
                    EditorBlock.Heading(ids.next(), block.level, content)
                } else {
                    null
                }
            }
            is CodeBlock -> EditorBlock.CodeBlock(ids.next(), block.language, block.text)
            HorizontalRuleBlock -> EditorBlock.HorizontalRule(ids.next())
            is ImageBlock -> image(block, path)
            is GalleryBlock -> gallery(block, path)
            is VideoEmbedBlock -> video(block, path)
            is PostLinkBlock -> postLinks(block, path)
            is GameCalendarBlock -> calendar(block, path)
            is BulletListBlock -> {
                // The list id is taken before its items' ids and is used up even when the list is
                // rejected.
                val id = ids.next()
                listItems(block.items, "$path.items")?.let { EditorBlock.BulletList(id, it) }
            }
            is OrderedListBlock -> {
                val id = ids.next()
                val items = listItems(block.items, "$path.items")
                if (inBounds(block.start, BodyBounds.orderedListStart, "$path.start") && items != null) {
                    EditorBlock.OrderedList(id, block.start, block.markerType, items)
                } else {
                    null
                }
            }
            is BlockquoteBlock -> {
                val id = ids.next()
                containerBlocks(block.blocks, "$path.blocks")
                    ?.let { EditorBlock.Blockquote(id, it) }
            }
            is AuthoredQuoteBlock -> {
                val id = ids.next()
                containerBlocks(block.blocks, "$path.blocks")
                    ?.let { EditorBlock.AuthoredQuote(id, block.author, it) }
            }
            is HighlightBlock -> {
                val id = ids.next()
                containerBlocks(block.blocks, "$path.blocks")
                    ?.let { EditorBlock.Highlight(id, it) }
            }
            is TableBlock -> table(block, path)
            is UnknownBlock -> {
                reasons += ReadOnlyReason.UnknownBlock(path, block.type)
                null
            }
        }

    private fun image(
        block: ImageBlock,
        path: String,
    ): EditorBlock? {
        val width =
            when {
                // fullWidth and an explicit width together are contradictory; valid(false, …) only
                // records the reason before the block is rejected.
                block.fullWidth && block.width != null -> {
                    valid(false, "$path.width", "width ${block.width} with fullWidth")
                    return null
                }
                block.fullWidth -> ImageWidth.Full
                block.width == null -> ImageWidth.Default
                !inBounds(block.width, BodyBounds.imageWidth, "$path.width") -> return null
                else -> ImageWidth.Pixels(block.width)
            }
        // Media is cached only when the block has both an id and resolved media.
        block.mediaId?.let { id -> block.media?.let { media[id] = it } }
        return EditorBlock.Image(ids.next(), block.mediaId, block.alt, block.caption, width)
    }

    private fun gallery(
        block: GalleryBlock,
        path: String,
    ): EditorBlock? {
        // Every image is checked before any media is cached, so a rejected gallery leaves no cache
        // entries. Checking stops at the first empty id, so only one reason is recorded.
        block.images.forEachIndexed { index, image ->
            if (!valid(image.mediaId.isNotEmpty(), "$path.images.$index.mediaId", "empty media id")) {
                return null
            }
        }
        block.images.forEach { image -> image.media?.let { media[image.mediaId] = it } }
        return EditorBlock.Gallery(ids.next(), block.images.map { it.mediaId }, block.caption)
    }

    private fun video(
        block: VideoEmbedBlock,
        path: String,
    ): EditorBlock? {
        // An unrecognised platform string rejects the block and is recorded with its raw value.
        val platform = VideoPlatformInput.fromValue(block.platform)
        if (platform == null) {
            reasons += ReadOnlyReason.UnknownVideoPlatform("$path.platform", block.platform)
            return null
        }
        if (!valid(block.videoId.isNotEmpty(), "$path.videoId", "empty video id")) return null
        // The key uses the raw platform string and includes the subtype, so the same video id with
        // two subtypes gets two entries.
        block.previewUrl?.let {
            videos[VideoKey(block.platform, block.videoId, block.subtype)] = VideoDisplay(it)
        }
        return EditorBlock.Video(ids.next(), platform, block.videoId, block.subtype, block.caption)
    }

    private fun postLinks(
        block: PostLinkBlock,
        path: String,
    ): EditorBlock? {
        // Checking stops at the first empty url, and the whole block is rejected.
        block.links.forEachIndexed { index, link ->
            if (!valid(link.url.isNotEmpty(), "$path.links.$index.url", "empty url")) return null
        }
        return EditorBlock.PostLinks(
            ids.next(),
            block.caption,
            block.links.map { PostLinkRef(it.title, it.url) },
        )
    }

    private fun calendar(
        block: GameCalendarBlock,
        path: String,
    ): EditorBlock? {
        // A null year or month passes. Both checks always run, so two bad values record two
        // reasons.
        val yearOk = block.year == null || inBounds(block.year, BodyBounds.calendarYear, "$path.year")
        val monthOk = block.month == null || inBounds(block.month, BodyBounds.calendarMonth, "$path.month")
        if (!yearOk || !monthOk) return null
        // Releases are cached only for a complete year and month.
        if (block.year != null && block.month != null && block.releases != null) {
            calendars[CalendarMonth(block.year, block.month)] = block.releases
        }
        return EditorBlock.GameCalendar(ids.next(), block.year, block.month)
    }

    private fun listItems(
        items: List<media.respawn.shared.api.models.ListItem>,
        path: String,
    ): List<ListItem>? {
        if (!valid(items.isNotEmpty(), path, "no items")) return null
        return items
            .mapIndexed { index, item ->
                val itemPath = "$path.$index.blocks"
                val id = ids.next()
                val blocks =
                    containerBlocks(item.blocks, itemPath)
                        ?.takeIf { valid(it.firstOrNull() is EditorBlock.Paragraph, "$itemPath.0", "a list item starts with a paragraph") }
                // Every item is read so that all reasons are recorded; a single null item makes
                // the whole list null.
                blocks?.let { ListItem(id, it) }
            }.takeIf { it.all { item -> item != null } }
            ?.filterNotNull()
    }

    private fun table(
        block: TableBlock,
        path: String,
    ): EditorBlock? {
        // Ids for the table, its rows and its cells are used up in document order even if the
        // table is rejected.
        val id = ids.next()
        if (!valid(block.rows.isNotEmpty(), "$path.rows", "no rows")) return null
        // A failing cell does not stop the walk, so every cell's reasons are collected before the
        // table is rejected.
        var complete = true
        val rows =
            block.rows.mapIndexed { rowIndex, row ->
                val rowId = ids.next()
                val cells =
                    row.cells.mapIndexedNotNull { cellIndex, cell ->
                        cell(cell, "$path.rows.$rowIndex.cells.$cellIndex").also { if (it == null) complete = false }
                    }
                TableRow(rowId, cells)
            }
        return if (complete) EditorBlock.Table(id, rows) else null
    }

    private fun cell(
        cell: media.respawn.shared.api.models.TableCell,
        path: String,
    ): TableCell? {
        val id = ids.next()
        val spansOk =
            inBounds(cell.colspan, BodyBounds.tableSpan, "$path.colspan") and
                inBounds(cell.rowspan, BodyBounds.tableSpan, "$path.rowspan")
        val widthsOk =
            cell.colwidth
                ?.withIndex()
                ?.all { (index, width) -> inBounds(width, BodyBounds.tableColumnWidth, "$path.colwidth.$index") }
                ?: true
        // Blocks are read even when the spans or widths already failed, so their reasons are
        // recorded too.
        val blocks = containerBlocks(cell.blocks, "$path.blocks")
        if (!spansOk || !widthsOk || blocks == null) return null
        // The cell keeps the requested colour. The cache maps that colour to the safe one only
        // when both are present.
        cell.backgroundColor?.let { requested ->
            cell.safeBackgroundColor?.let { cellColors[requested] = it }
        }
        return TableCell(
            id,
            cell.header,
            cell.colspan,
            cell.rowspan,
            cell.colwidth,
            cell.backgroundColor,
            blocks,
        )
    }

    /**
     * Content is not checked for emptiness, so an empty list is passed to RichText.of.
     */
    private fun richText(
        content: List<Inline>,
        path: String,
    ): RichText? =
        content
            .mapIndexed { index, inline ->
                val inlinePath = "$path.$index"
                when (inline) {
                    is TextInline -> {
                        // Marks are read before the text check, so empty text and bad marks each
                        // record a reason.
                        val marks = marks(inline.marks, "$inlinePath.marks")
                        if (valid(inline.text.isNotEmpty(), "$inlinePath.text", "empty text") && marks != null) {
                            InlineNode.Text(inline.text, marks)
                        } else {
                            null
                        }
                    }
                    HardBreakInline -> HardBreak
                    is MarketLinkInline ->
                        marks(inline.marks, "$inlinePath.marks")?.let { MarketLink(inline.query, it) }
                    is UnknownInline -> {
                        reasons += ReadOnlyReason.UnknownInline(inlinePath, inline.type)
                        null
                    }
                }
            }.takeIf { it.all { node -> node != null } }
            ?.filterNotNull()
            ?.let { RichText.of(it) }

    private fun marks(
        marks: List<Mark>,
        path: String,
    ): MarkSet? {
        // Every mark is converted before any decision, so each unknown type or empty href records
        // its own reason.
        val typed =
            marks.mapIndexed { index, mark ->
                when (mark) {
                    BoldMark -> TextMark.Bold
                    ItalicMark -> TextMark.Italic
                    UnderlineMark -> TextMark.Underline
                    StrikeMark -> TextMark.Strike
                    CodeMark -> TextMark.Code
                    is LinkMark ->
                        if (valid(mark.href.isNotEmpty(), "$path.$index.href", "empty href")) {
                            TextMark.Link(mark.href, mark.dofollow)
                        } else {
                            null
                        }
                    is UnknownMark -> {
                        reasons += ReadOnlyReason.UnknownMark("$path.$index", mark.type)
                        null
                    }
                }
            }
        // One bad mark rejects the set, and the combination check is skipped.
        if (typed.any { it == null }) return null
        // As the recorded detail says, MarkSet.of yields null when a mark type repeats or code is
        // combined with another mark, for example [Bold, Bold] or [Code, Italic].
        val checked = MarkSet.of(typed.filterNotNull())
        valid(checked != null, path, "marks ${typed.filterNotNull().map { it.type }} repeat a type or put code with another mark")
        return checked
    }

    /**
     * For example, value 7 with bounds 1..6 records "7 is outside 1..6" at the given path and
     * returns false.
     */
    private fun inBounds(
        value: Int,
        bounds: IntRange,
        path: String,
    ): Boolean = valid(value in bounds, path, "$value is outside $bounds")

    private fun valid(
        condition: Boolean,
        path: String,
        detail: String,
    ): Boolean {
        // Each failed check appends exactly one reason, so repeated checks on the same path add
        // duplicate entries.
        if (!condition) reasons += ReadOnlyReason.InvalidValue(path, detail)
        return condition
    }
}
