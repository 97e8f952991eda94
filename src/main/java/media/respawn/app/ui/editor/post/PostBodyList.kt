/*
 * Renders an editable post document as a Compose lazy list: one header item, then one item per
 * top-level block, each drawn by BlockView. BlockView picks a view by block kind: text fields, a
 * code pane, lists, quote and highlight frames, or EditorBlockSlot for media and the other kinds.
 * Nested containers go through Blocks and ListView back into BlockView, carrying a BlockText value
 * that picks the paragraph style. Moving between blocks uses the editor's focusRequest:
 * PostBodyList scrolls the target into view, while the TextBlock with the matching id places the
 * caret and takes focus. Ordered-list markers are built from a number and a markerType as letters,
 * roman numerals or plain decimals.
 */
package media.respawn.app.ui.editor.post

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp
import media.respawn.app.R
import media.respawn.app.ui.editor.post.blocks.BlockUploads
import media.respawn.app.ui.editor.post.blocks.LocalCellText
import media.respawn.app.ui.editor.text.RichTextField
import media.respawn.app.ui.theme.RespawnRadius
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.shared.authoring.post.EditorBlock
import media.respawn.shared.authoring.post.ListItem
import media.respawn.shared.authoring.post.NodeId
import media.respawn.shared.authoring.post.OpenedBody
import media.respawn.shared.authoring.post.forEachBlock

/**
 * The post body: a lazy list of the document's blocks below a header item.
 */
/** Test tag of the lazy editor body. */
const val POST_BODY_TAG = "post-body"

/**
 * Builds one PostBlockContext per composition, and every block in the list shares it.
 */
@Composable
fun PostBodyList(
    body: OpenedBody.Editable,
    editor: PostBodyEditor,
    services: PostBlockServices,
    uploads: BlockUploads,
    readOnly: Boolean,
    listState: LazyListState,
    modifier: Modifier = Modifier,
    /** Content above the first block; it scrolls with the body. */
    header: @Composable () -> Unit,
) {
    val document = body.document
    // The trailing lambda draws a table cell's inner content through BlockView with
    // BlockText.Cell, so cells reuse the same dispatch and take the cell text style.
    val context = PostBlockContext(editor, document, body.cache, services, uploads, readOnly) { cell, inner -> BlockView(cell, inner, BlockText.Cell) }
    // Cross-block landing: when the caret asks to go to another block, scroll that block into
    // view; TextBlock observes the same request and takes the keyboard. Index + 1: item 0 is the header.
    val focusRequest = editor.focusRequest
    // Keyed on the request value, so it runs again only when a different request arrives; a null
    // request returns at once without scrolling.
    LaunchedEffect(focusRequest) {
        val request = focusRequest ?: return@LaunchedEffect
        // Because contains also searches nested blocks, a request aimed at a paragraph inside a
        // list or quote resolves to its top-level block. For example, a match inside the third
        // block gives index 2 and item 3. No match gives -1, and nothing scrolls.
        val index = document.blocks.indexOfFirst { it.contains(request.blockId) }
        // Scrolls only when the target item is not among the laid-out visible items, so a block
        // already on screen, even partly, does not jump.
        if (index >= 0 && listState.layoutInfo.visibleItemsInfo.none { it.index == index + 1 }) {
            listState.scrollToItem(index + 1)
        }
    }
    LazyColumn(
        state = listState,
        modifier = modifier.testTag(POST_BODY_TAG),
        contentPadding = PaddingValues(
            start = RespawnSpacing.gutter,
            end = RespawnSpacing.gutter,
            bottom = 32.dp,
        ),
        verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s2),
    ) {
        // The header is its own keyed item, which is why every block's list index is its document
        // index plus one.
        item(key = "header", contentType = "header") { header() }
        // contentType = the block's class, so blocks of the same kind reuse compositions.
        items(document.blocks, key = { it.id.value }, contentType = { it::class }) { block ->
            BlockView(block, context, BlockText.Body, hinted = document.blocks.size == 1)
        }
    }
}

/** One model block → its editor pane. */
@Composable
internal fun BlockView(
    block: EditorBlock,
    context: PostBlockContext,
    within: BlockText,
    /** Show the placeholder even when the block isn't focused. */
    hinted: Boolean = false,
) {
    val body = context.body
    val colors = RespawnTheme.colors
    when (block) {
        is EditorBlock.HorizontalRule -> {
            // A horizontal rule has no text of its own, so it goes to the same slot as the media
            // kinds at the end of this when.
            EditorBlockSlot(block, context)
        }
        is EditorBlock.Paragraph -> {
            // The placeholder shows on the focused block, or when hinted.
            val hint = if (hinted || body.focused == block.id) {
                stringResource(R.string.editor_text_placeholder)
            } else {
                ""
            }
            // The same paragraph gets bodyLarge at top level, titleMedium inside quotes, and other
            // styles in highlights or table cells, as chosen by paragraphStyle(within).
            TextBlock(block, context, paragraphStyle(within), hint)
        }
        is EditorBlock.Heading -> TextBlock(
            block, context, headingStyle(block.level),
            placeholder = stringResource(R.string.editor_post_heading_hint),
            modifier = Modifier.padding(top = RespawnSpacing.s2),
        )
        is EditorBlock.CodeBlock -> CodeView(block, context)
        is EditorBlock.BulletList -> ListView(block.items, context, within) { "•" }
        is EditorBlock.OrderedList -> ListView(block.items, context, within) { i ->
            orderedMarker(block.start + i, block.markerType)
        }
        is EditorBlock.Blockquote -> Column(
            Modifier
                .fillMaxWidth()
                .drawBehind { drawRect(colors.primary, size = Size(QuoteBar.toPx(), size.height)) }
                .padding(start = 14.dp, top = 2.dp, bottom = 2.dp),
        ) {
            // The bar is drawn behind the column at QuoteBar width for its full height, and the
            // 14dp start padding keeps the text clear of it. Children use the Quote style, and so
            // do lists nested inside them.
            Blocks(block.blocks, context, BlockText.Quote)
        }
        is EditorBlock.AuthoredQuote -> Column(
            Modifier
                .fillMaxWidth()
                .background(colors.subtle, RoundedCornerShape(RespawnRadius.md))
                .padding(horizontal = 14.dp, vertical = RespawnSpacing.s3),
            verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s2),
        ) {
            // Quoted blocks come first, then the author line.
            Blocks(block.blocks, context, BlockText.Quote)
            // Each edit goes straight to setAuthor under this quote's id; in read-only mode the
            // field takes no input.
            PlainField(
                value = block.author,
                onValueChange = { body.setAuthor(block.id, it) },
                hint = stringResource(R.string.editor_post_quote_author_hint),
                style = MaterialTheme.typography.bodySmall.merge(TextStyle(color = colors.textMuted)),
                readOnly = context.readOnly,
            )
        }
        is EditorBlock.Highlight -> {
            // One shape instance is used for both background and border, so the fill and the
            // outline share the same corners.
            val shape = RoundedCornerShape(RespawnRadius.md)
            Column(
                Modifier
                    .fillMaxWidth()
                    .background(colors.tone, shape)
                    .border(1.dp, colors.chipSelectedBorder, shape)
                    .padding(horizontal = 14.dp, vertical = RespawnSpacing.s3),
            ) {
                // Text inside a highlight uses bodyMedium set to 15sp.
                Blocks(block.blocks, context, BlockText.Highlight)
            }
        }
        is EditorBlock.Image,
        is EditorBlock.Gallery,
        is EditorBlock.Video,
        is EditorBlock.PostLinks,
        is EditorBlock.GameCalendar,
        is EditorBlock.Table,
        -> EditorBlockSlot(block, context)
    }
}

/** A column of sub-blocks (quote/group content), keyed per block. */
@Composable
private fun Blocks(blocks: List<EditorBlock>, context: PostBlockContext, within: BlockText) {
    // Nested siblings use s1 spacing, tighter than the s2 spacing between top-level items.
    Column(verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s1)) {
        for (child in blocks) {
            // Keying by id keeps each child's remembered state, such as its FocusRequester, with
            // that block when siblings are added or removed.
            key(child.id) { BlockView(child, context, within) }
        }
    }
}

/** A text block: the editor's RichTextField state for the block, with focus tracking. */
@Composable
private fun TextBlock(
    block: EditorBlock,
    context: PostBlockContext,
    style: TextStyle,
    placeholder: String,
    modifier: Modifier = Modifier,
) {
    val body = context.body
    // Cross-block landing: when the focus request targets this block, place the caret and take focus.
    val focusRequester = remember { FocusRequester() }
    val focusRequest = body.focusRequest
    // Every TextBlock watches the same request, and only the one whose id matches acts on it. The
    // caret is placed before focus is requested, and onFocusMoved is called last.
    LaunchedEffect(focusRequest) {
        if (focusRequest != null && focusRequest.blockId == block.id) {
            body.placeCaret(focusRequest)
            focusRequester.requestFocus()
            body.onFocusMoved()
        }
    }
    // The field state comes from the body for this block, and every edit event goes back through
    // onEvent tagged with the same block id.
    val state = body.fieldOf(block)
    // onFocusChanged reports both gaining and losing focus, and the paragraph placeholder reads
    // the resulting body.focused.
    RichTextField(
        state,
        { evt ->
            body.onEvent(block.id, evt)
        },
        modifier
            .fillMaxWidth()
            .testTag(textBlockTag(block.id))
            .focusRequester(focusRequester)
            .onFocusChanged { body.onFocus(block.id, it.isFocused) },
        context.readOnly,
        style,
        placeholder,
    )
}

/** Test tag for one text block. */
fun textBlockTag(id: NodeId): String = "text-${id.value}"

/** A code block: the language eyebrow + mono field. */
@Composable
private fun CodeView(block: EditorBlock.CodeBlock, context: PostBlockContext) {
    val colors = RespawnTheme.colors
    Column(
        Modifier
            .fillMaxWidth()
            .background(colors.subtle, RoundedCornerShape(RespawnRadius.md))
            .border(1.dp, colors.divider, RoundedCornerShape(RespawnRadius.md)),
    ) {
        // A null language shows the hint string in its place.
        Text(
            block.language ?: stringResource(R.string.editor_post_code_hint),
            modifier = Modifier.padding(horizontal = 10.dp, vertical = 6.dp),
            color = colors.textMuted,
            fontWeight = FontWeight.W600,
            style = MaterialTheme.typography.labelSmall,
        )
        // Code text goes through the same TextBlock path as other text, set in monospace at
        // CodeSize with a 1.55em line height and no placeholder.
        TextBlock(
            block, context,
            TextStyle(
                fontFamily = FontFamily.Monospace,
                fontSize = CodeSize,
                lineHeight = CODE_LINE_HEIGHT.em,
            ),
            placeholder = "",
            modifier = Modifier.padding(horizontal = RespawnSpacing.s3, vertical = 10.dp),
        )
    }
}

/** Bullet/ordered items: marker + a column of the item's blocks. */
@Composable
private fun ListView(
    items: List<ListItem>,
    context: PostBlockContext,
    within: BlockText,
    marker: (Int) -> String,
) {
    // Markers take the same style as the item text, so a marker matches its item in size and line
    // height.
    val style = paragraphStyle(within)
    Column(verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s1)) {
        // index is zero-based. Bullets ignore it, while ordered lists add block.start, so start 5
        // gives markers 5, 6, 7 and so on.
        items.forEachIndexed { index, item ->
            key(item.id) {
                Row {
                    // The ListIndent minimum width lines up short markers; longer markers such as
                    // "MMXXIV." widen the column for that row only.
                    Text(
                        marker(index),
                        color = RespawnTheme.colors.primary,
                        fontWeight = FontWeight.W600,
                        style = style,
                        modifier = Modifier.widthIn(min = ListIndent),
                    )
                    // The weight gives the item's blocks all the row width the marker leaves over.
                    Column(Modifier.weight(1f)) { Blocks(item.blocks, context, within) }
                }
            }
        }
    }
}

/** The text style by nesting context. */
@Composable
private fun paragraphStyle(within: BlockText): TextStyle = when (within) {
    BlockText.Body -> MaterialTheme.typography.bodyLarge
    BlockText.Quote -> MaterialTheme.typography.titleMedium  // quoted text is larger
    BlockText.Highlight -> MaterialTheme.typography.bodyMedium.merge(TextStyle(fontSize = 15.sp))
    // Table-cell text merges in the text style provided through LocalCellText at this point in the
    // tree.
    BlockText.Cell -> MaterialTheme.typography.bodyMedium.merge(LocalCellText.current)
}

/** A heading style, sized by level. */
@Composable
private fun headingStyle(level: Int): TextStyle = when {
    // Levels 2 and below, including level 1, use proseH2; level 3 and above use proseH3.
    level <= 2 -> RespawnTheme.type.proseH2
    else -> RespawnTheme.type.proseH3
}

/** The marker for an ordered-list item by its markerType; falls back to decimal when there is no
 * conversion. */
fun orderedMarker(number: Int, markerType: String?): String {
    // Marker types are case-sensitive. Any other value, or null, yields null, which falls back to
    // the decimal number.
    val marker = when (markerType) {
        "A" -> letters(number)
        "a" -> letters(number)?.lowercase()
        "I" -> roman(number)
        "i" -> roman(number)?.lowercase()
        else -> null
    }
    // For example, (4, "i") gives "IV", lowercased to "iv.". (0, "A") has no letter form and gives
    // "0.".
    return "${marker ?: number}."
}

/** 1 → A … 26 → Z … 27 → AA (bijective base-26). */
private fun letters(number: Int): String? = buildString {
    // This return leaves letters itself, not just buildString, so numbers below 1 yield null.
    if (number < 1) return null else {
        var n = number
        while (n > 0) {
            // Decrementing before taking the remainder makes the count bijective with no zero
            // digit. For 27: n becomes 26, which appends 'A', then n becomes 1, which appends 'A',
            // giving "AA". For 26: n becomes 25, giving "Z".
            n--
            insert(0, 'A' + n % ALPHABET)
            // Letters are inserted at the front, so the most significant letter ends up first.
            n /= ALPHABET
        }
    }
}

/** 1..3999 roman numerals (subtractive form). */
private fun roman(number: Int): String? {
    // Out-of-range numbers yield null, and orderedMarker then shows the decimal.
    if (number !in 1..MAX_ROMAN) {
        return null
    }
    var n = number
    return buildString {
        // Greedy pass over the descending table. For 1994: M leaves 994, CM leaves 94, XC leaves
        // 4, then IV, giving MCMXCIV.
        for ((value, glyph) in ROMAN) {
            while (n >= value) {
                append(glyph)
                n -= value
            }
        }
    }
}

/**
 * Values run from largest to smallest, with the subtractive pairs placed between them so the
 * greedy loop emits forms such as CM instead of DCCCC.
 */
private val ROMAN = listOf(
    1000 to "M", 900 to "CM", 500 to "D", 400 to "CD", 100 to "C", 90 to "XC",
    50 to "L", 40 to "XL", 10 to "X", 9 to "IX", 5 to "V", 4 to "IV", 1 to "I",
)

// Visual tuning and marker limits.
private const val ALPHABET = 26
/**
 * 3999 (MMMCMXCIX) is the largest number standard roman numerals can write without overline
 * notation.
 */
private const val MAX_ROMAN = 3999
private val QuoteBar = 3.dp
private val ListIndent = 22.dp
private val CodeSize = 12.5.sp
private const val CODE_LINE_HEIGHT = 1.55f

/** Whether this block or any block nested in it has the given id. */
private fun EditorBlock.contains(id: NodeId): Boolean {
    // Walks this block and everything nested in it, with no early exit once found.
    var found = false
    listOf(this).forEachBlock {
        if (it.id == id) found = true
    }
    return found
}
