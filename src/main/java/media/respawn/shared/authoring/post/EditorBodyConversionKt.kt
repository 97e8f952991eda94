/*
 * Converts post bodies between the API's blocks document and the editor's EditorDocument. openBody
 * first checks the schema version, then lets a BodyReader parse the blocks while collecting
 * problems; any problem makes the result read-only, otherwise the document gets a trailing
 * paragraph and is returned editable together with the reader's cache. toBodyInput walks the tree
 * the other way, mapping each block, list item, inline node and mark to its input model, recursing
 * into nested blocks, and writes the literal version 1, the same value openBody accepts.
 */
@file:JvmName("EditorBodyConversionKt")

package media.respawn.shared.authoring.post

import media.respawn.shared.api.models.AuthoredQuoteBlockInput
import media.respawn.shared.api.models.BlockInput
import media.respawn.shared.api.models.BlockquoteBlockInput
import media.respawn.shared.api.models.BlocksDocument
import media.respawn.shared.api.models.BlocksDocumentInput
import media.respawn.shared.api.models.BoldMarkInput
import media.respawn.shared.api.models.BulletListBlockInput
import media.respawn.shared.api.models.CodeBlockInput
import media.respawn.shared.api.models.CodeMarkInput
import media.respawn.shared.api.models.GalleryBlockInput
import media.respawn.shared.api.models.GalleryImageInput
import media.respawn.shared.api.models.GameCalendarBlockInput
import media.respawn.shared.api.models.HardBreakInlineInput
import media.respawn.shared.api.models.HeadingBlockInput
import media.respawn.shared.api.models.HighlightBlockInput
import media.respawn.shared.api.models.HorizontalRuleBlockInput
import media.respawn.shared.api.models.ImageBlockInput
import media.respawn.shared.api.models.InlineInput
import media.respawn.shared.api.models.ItalicMarkInput
import media.respawn.shared.api.models.LinkMarkInput
import media.respawn.shared.api.models.ListItemInput
import media.respawn.shared.api.models.MarkInput
import media.respawn.shared.api.models.MarketLinkInlineInput
import media.respawn.shared.api.models.OrderedListBlockInput
import media.respawn.shared.api.models.ParagraphBlockInput
import media.respawn.shared.api.models.PostLinkBlockInput
import media.respawn.shared.api.models.PostLinkInput
import media.respawn.shared.api.models.StrikeMarkInput
import media.respawn.shared.api.models.TableBlockInput
import media.respawn.shared.api.models.TableCellInput
import media.respawn.shared.api.models.TableRowInput
import media.respawn.shared.api.models.TextInlineInput
import media.respawn.shared.api.models.UnderlineMarkInput
import media.respawn.shared.api.models.VideoEmbedBlockInput

/**
 * The only schema version openBody accepts; any other number returns read-only before a single
 * block is read.
 */
private const val BLOCKS_SCHEMA_VERSION = 1

/**
 * Reads a persisted body into editable state. An unsupported schema version or any reader problem
 * yields a read-only result; a trailing paragraph is appended when the body does not end in one.
 */
public fun openBody(body: BlocksDocument, ids: NodeIds): OpenedBody {
    if (body.schemaVersion != BLOCKS_SCHEMA_VERSION) {
        return OpenedBody.ReadOnly(listOf(ReadOnlyReason.UnsupportedSchemaVersion(body.schemaVersion)))
    }
    val reader = BodyReader(ids)
    val parsed = reader.blocks(body.blocks, "blocks")
    // Reasons are checked only after the whole list has been parsed, so the result carries
    // everything the reader collected; a single reason discards the parsed blocks entirely.
    if (reader.reasons.isNotEmpty()) return OpenedBody.ReadOnly(reader.reasons.toList())

    // The parsed list is kept as-is only when its last block is a Paragraph; otherwise, including
    // an empty body, a fresh Paragraph with a new id is appended. Example: [Heading, Image]
    // becomes [Heading, Image, Paragraph], and [] becomes [Paragraph].
    val document = parsed.lastOrNull()
        ?.takeIf { it is EditorBlock.Paragraph }
        ?.let { parsed }
        ?: (parsed + EditorBlock.Paragraph(ids.next()))
    return OpenedBody.Editable(EditorDocument(document), reader.cache())
}

/** Converts an editor snapshot into the API's blocks input. */
public fun EditorDocument.toBodyInput(): BlocksDocumentInput =
    BlocksDocumentInput(
        1,
        blocks.map(EditorBlock::toInput),
    )

/**
 * Exhaustive over EditorBlock; Blockquote, AuthoredQuote, Highlight, lists and table cells recurse
 * through this same function for their child blocks.
 */
private fun EditorBlock.toInput(): BlockInput = when (this) {
    is EditorBlock.Paragraph -> ParagraphBlockInput(text.nodes.toInline())
    is EditorBlock.Heading -> HeadingBlockInput(level, text.nodes.toInline())
    is EditorBlock.CodeBlock -> CodeBlockInput(language, code)
    is EditorBlock.HorizontalRule -> HorizontalRuleBlockInput
    is EditorBlock.Image -> {
        // The editor's single width choice becomes two API fields: Default gives (null, false),
        // Full gives (null, true), Pixels(640) gives (640, false), so a pixel width and full width
        // are never set together.
        val (pixelWidth, fullWidth) = when (width) {
            ImageWidth.Default -> null to false
            ImageWidth.Full -> null to true
            is ImageWidth.Pixels -> width.value to false
        }
        ImageBlockInput(mediaId, alt, caption, pixelWidth, fullWidth)
    }
    is EditorBlock.Gallery -> GalleryBlockInput(mediaIds.map(::GalleryImageInput), caption)
    is EditorBlock.Video -> VideoEmbedBlockInput(platform, videoId, subtype, caption)
    is EditorBlock.PostLinks -> PostLinkBlockInput(caption, links.map { PostLinkInput(it.title, it.url) })
    is EditorBlock.GameCalendar -> GameCalendarBlockInput(year, month)
    is EditorBlock.BulletList -> BulletListBlockInput(items.map(ListItem::toInput))
    is EditorBlock.OrderedList -> OrderedListBlockInput(start, markerType, items.map(ListItem::toInput))
    is EditorBlock.Blockquote -> BlockquoteBlockInput(blocks.map(EditorBlock::toInput))
    is EditorBlock.AuthoredQuote -> AuthoredQuoteBlockInput(author, blocks.map(EditorBlock::toInput))
    is EditorBlock.Highlight -> HighlightBlockInput(blocks.map(EditorBlock::toInput))
    is EditorBlock.Table -> TableBlockInput(
        rows.map { row ->
            TableRowInput(row.cells.map { cell ->
                TableCellInput(
                    cell.header,
                    cell.colspan,
                    cell.rowspan,
                    cell.columnWidths,
                    cell.backgroundColor,
                    cell.blocks.map(EditorBlock::toInput),
                )
            })
        },
    )
}

/**
 * A list item carries nothing but its child blocks.
 */
private fun ListItem.toInput(): ListItemInput = ListItemInput(blocks.map(EditorBlock::toInput))

/**
 * Marks are unwrapped from node.marks.marks in order; HardBreak carries no marks and maps to a
 * singleton.
 */
private fun List<InlineNode>.toInline(): List<InlineInput> = map { node ->
    when (node) {
        is InlineNode.Text -> TextInlineInput(node.text, node.marks.marks.map(TextMark::toInput))
        HardBreak -> HardBreakInlineInput
        is MarketLink -> MarketLinkInlineInput(node.query, node.marks.marks.map(TextMark::toInput))
    }
}

/**
 * Link is the only mark with data (href and dofollow); every other mark maps to a singleton input
 * object.
 */
private fun TextMark.toInput(): MarkInput = when (this) {
    is TextMark.Link -> LinkMarkInput(href, dofollow)
    TextMark.Bold -> BoldMarkInput
    TextMark.Code -> CodeMarkInput
    TextMark.Italic -> ItalicMarkInput
    TextMark.Strike -> StrikeMarkInput
    TextMark.Underline -> UnderlineMarkInput
}
