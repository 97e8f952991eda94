/*
 * Builds the post editor's sheet for adding a block and turns a picked entry into a DocumentEdit.
 * AddBlockSheet lays out NewBlock entries as tiles, one titled section per BlockGroup in rows of
 * four, and passes the tapped entry to onPick. insertNew and insertVideo build the block and its
 * children from ids drawn from one shared NodeIds, then hand it to insertBlock or insertTable.
 * Both first run the caret through insertionPoint, which sets where the block lands.
 */
package media.respawn.app.ui.editor.post

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.Hyphens
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import media.respawn.app.R
import media.respawn.app.ui.components.RespawnIconButton
import media.respawn.app.ui.components.RespawnModalBottomSheet
import media.respawn.app.ui.editor.post.blocks.videoBlockOf
import media.respawn.app.ui.editor.text.FormatIcons
import media.respawn.app.ui.icons.RespawnIcons
import media.respawn.app.ui.theme.RespawnRadius
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.shared.authoring.ParsedVideoUrl
import media.respawn.shared.authoring.post.Caret
import media.respawn.shared.authoring.post.DocumentEdit
import media.respawn.shared.authoring.post.EditorBlock
import media.respawn.shared.authoring.post.EditorDocument
import media.respawn.shared.authoring.post.ImageWidth
import media.respawn.shared.authoring.post.ListItem
import media.respawn.shared.authoring.post.NodeIds
import media.respawn.shared.authoring.post.insertBlock
import media.respawn.shared.authoring.post.insertTable

/** Stable `testTag` for [block] — `new-block-<name in lower case>`. */
fun newBlockTag(block: NewBlock) = "new-block-${block.name.lowercase()}"

/**
 * The when has no else branch, so each NewBlock entry needs an icon here before the code compiles.
 */
private val NewBlock.icon: ImageVector
    get() = when (this) {
        NewBlock.HEADING2 -> EditorIcons.heading2
        NewBlock.HEADING3 -> EditorIcons.heading3
        NewBlock.BULLET_LIST -> EditorIcons.bulletList
        NewBlock.ORDERED_LIST -> EditorIcons.orderedList
        NewBlock.BLOCKQUOTE -> RespawnIcons.quote
        NewBlock.AUTHORED_QUOTE -> EditorIcons.authoredQuote
        NewBlock.HIGHLIGHT -> EditorIcons.highlight
        NewBlock.CODE -> FormatIcons.Code
        NewBlock.RULE -> EditorIcons.rule
        NewBlock.IMAGE -> RespawnIcons.image
        NewBlock.GALLERY -> EditorIcons.gallery
        NewBlock.VIDEO -> EditorIcons.video
        NewBlock.POST_LINKS -> RespawnIcons.news
        NewBlock.TABLE -> EditorIcons.table
        NewBlock.CALENDAR -> RespawnIcons.calendar
        NewBlock.MARKET_LINK -> EditorIcons.cart
    }

/**
 * Place [block] at [at] and return the edit. The new block opens empty. A table goes in through
 * [insertTable]; videos and partner links are not inserted here.
 */
fun EditorDocument.insertNew(block: NewBlock, at: Caret?, ids: NodeIds): DocumentEdit? {
    // The drop point is resolved before the table check, so a table gets the same fallback and
    // offset clamp as every other block.
    val dropAt = insertionPoint(at)
    // A table returns here, so the TABLE branch below only serves to make the when exhaustive.
    if (block == NewBlock.TABLE) return insertTable(dropAt, ids)
    // Kotlin evaluates arguments left to right, so a container takes its own id before its child
    // does. A new Blockquote takes two ids: the quote first, then its empty paragraph.
    val made: EditorBlock = when (block) {
        NewBlock.HEADING2 -> EditorBlock.Heading(ids.next(), 2)
        NewBlock.HEADING3 -> EditorBlock.Heading(ids.next(), 3)
        NewBlock.BULLET_LIST -> EditorBlock.BulletList(ids.next(), listOf(emptyItem(ids)))
        NewBlock.ORDERED_LIST -> EditorBlock.OrderedList(ids.next(), 1, null, listOf(emptyItem(ids)))
        NewBlock.BLOCKQUOTE -> EditorBlock.Blockquote(ids.next(), listOf(EditorBlock.Paragraph(ids.next())))
        NewBlock.AUTHORED_QUOTE -> EditorBlock.AuthoredQuote(ids.next(), "", listOf(EditorBlock.Paragraph(ids.next())))
        NewBlock.HIGHLIGHT -> EditorBlock.Highlight(ids.next(), listOf(EditorBlock.Paragraph(ids.next())))
        NewBlock.CODE -> EditorBlock.CodeBlock(ids.next(), null, "")
        NewBlock.RULE -> EditorBlock.HorizontalRule(ids.next())
        NewBlock.IMAGE -> EditorBlock.Image(ids.next(), null, null, "", ImageWidth.Default)
        NewBlock.GALLERY -> EditorBlock.Gallery(ids.next(), emptyList(), "")
        // VIDEO and MARKET_LINK throw IllegalStateException. A video must come in through
        // insertVideo, and MARKET_LINK must never reach this function.
        NewBlock.VIDEO -> error("A video is inserted with its link")
        NewBlock.POST_LINKS -> EditorBlock.PostLinks(ids.next(), "", emptyList())
        NewBlock.TABLE -> error("A table is inserted by insertTable")
        NewBlock.CALENDAR -> EditorBlock.GameCalendar(ids.next(), null, null)
        NewBlock.MARKET_LINK -> error("A partner link goes into the text")
    }
    // The same NodeIds goes on to insertBlock, so any ids it draws come after the ones used above.
    return insertBlock(dropAt, made, ids)
}

/** Drop [video] in as an embedded block whose caption is [caption] — see [videoBlockOf]. */
fun EditorDocument.insertVideo(video: ParsedVideoUrl, caption: String, at: Caret?, ids: NodeIds): DocumentEdit =
    insertBlock(insertionPoint(at), videoBlockOf(ids.next(), video, caption), ids)

/**
 * This takes two ids, the item and then its paragraph, so a new bullet or ordered list uses three
 * ids in all: list, item, paragraph.
 */
private fun emptyItem(ids: NodeIds) =
    ListItem(ids.next(), listOf(EditorBlock.Paragraph(ids.next())))

/**
 * Where a block dropped at [at] lands.
 *
 * Without a caret, or with a caret in a block that is no longer there, the new block goes at the
 * end of the last paragraph. A caret in text has its offset clamped to the length of that text.
 */
fun EditorDocument.insertionPoint(at: Caret?): Caret {
    // The fallback assumes the document is not empty and ends in a paragraph. Otherwise last() or
    // the cast throws. If the last paragraph holds "Hello", the caret becomes InText(its id, 5).
    val target = at?.let { block(it.blockId) }
        ?: return (blocks.last() as EditorBlock.Paragraph).let { Caret.InText(it.id, it.text.length) }
    // The !! cannot fail, because a non-null target is only found when at is non-null.
    return when (val caretAt = at!!) {
        is Caret.InText -> {
            // A text caret that points at a block without text throws IllegalStateException
            // instead of being moved.
            val text = (target as? EditorBlock.Textual)?.text ?: error("Caret $caretAt in a block without text")
            // Only the upper bound is clamped. Offset 12 on a five-character text becomes 5, and
            // offset 3 stays 3.
            caretAt.copy(offset = caretAt.offset.coerceAtMost(text.length))
        }
        else -> caretAt
    }
}

/**
 * Sheet of new blocks, one section of tiles per [BlockGroup]. The partner link tile appears only
 * when [marketLink] is true.
 */
@Composable
fun AddBlockSheet(
    marketLink: Boolean,
    onPick: (NewBlock) -> Unit,
    onDismiss: () -> Unit,
) {
    RespawnModalBottomSheet(onDismissRequest = onDismiss, skipPartiallyExpanded = true) {
        // The inset padding comes before verticalScroll, so it stays fixed above the navigation
        // area. The bottom padding after verticalScroll belongs to the scrolled content.
        Column(
            modifier = Modifier
                .windowInsetsPadding(WindowInsets.safeDrawing.only(WindowInsetsSides.Bottom))
                .verticalScroll(rememberScrollState())
                .padding(bottom = RespawnSpacing.s3),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Closing from the header calls the same onDismiss that the sheet gets for its own
            // dismiss request.
            SheetHeader(title = stringResource(R.string.editor_add_title), onClose = onDismiss)
            // Sections follow BlockGroup declaration order, and tiles follow NewBlock declaration
            // order. A group whose only entry is filtered out still shows its title with no tiles.
            BlockGroup.entries.forEach { group ->
                val blocks = NewBlock.entries.filter { it.group == group && (marketLink || it != NewBlock.MARKET_LINK) }
                BlockTiles(group, blocks, onPick)
            }
        }
    }
}

@Composable
private fun SheetHeader(title: String, onClose: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = RespawnSpacing.gutter, end = RespawnSpacing.s2),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The weight makes the title take all free width, which pushes the close button to the
        // end. The heading semantics let accessibility services jump between headings.
        Text(
            text = title,
            style = MaterialTheme.typography.titleMedium,
            color = RespawnTheme.colors.textPrimary,
            modifier = Modifier.weight(1f).semantics { heading() },
        )
        RespawnIconButton(icon = RespawnIcons.close, contentDescription = stringResource(R.string.action_close), onClick = onClose)
    }
}

@Composable
private fun BlockTiles(group: BlockGroup, blocks: List<NewBlock>, onPick: (NewBlock) -> Unit) {
    val groupTitle = stringResource(group.label)
    // Section titles are also marked as headings, so each group can be reached as a section.
    Text(
        text = groupTitle,
        style = MaterialTheme.typography.labelMedium,
        color = RespawnTheme.colors.textMuted,
        fontWeight = FontWeight.W700,
        modifier = Modifier
            .padding(horizontal = RespawnSpacing.gutter)
            .padding(top = RespawnSpacing.s3, bottom = RespawnSpacing.s2)
            .semantics { heading() },
    )
    // chunked splits the list into rows of up to four. Six blocks give a row of four and a row of
    // two.
    blocks.chunked(TILES_IN_ROW).forEach { rowBlocks ->
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = RespawnSpacing.gutter)
                .padding(bottom = RespawnSpacing.s2),
            horizontalArrangement = Arrangement.spacedBy(RespawnSpacing.s2),
            verticalAlignment = Alignment.Top,
        ) {
            // Each tile gets an equal weight, so its width is a share of the row after the
            // spacedBy gaps.
            rowBlocks.forEach { block ->
                BlockTile(block = block, onClick = { onPick(block) }, modifier = Modifier.weight(1f))
            }
            // In the two-tile example, two weighted spacers fill the gap, so the short row's tiles
            // keep the width of a full row's tiles.
            repeat(TILES_IN_ROW - rowBlocks.size) {
                Spacer(modifier = Modifier.weight(1f))
            }
        }
    }
}

@Composable
private fun BlockTile(block: NewBlock, onClick: () -> Unit, modifier: Modifier) {
    val colors = RespawnTheme.colors
    // One shape is used for both clip and background, so the fill and the press ripple share the
    // same rounded corners.
    val shape = RoundedCornerShape(RespawnRadius.md)
    // clip comes before clickable, so the ripple is cut to the shape. The padding comes last, so
    // it insets only the content and the whole tile stays the touch target under the test tag.
    Column(
        modifier = modifier
            .heightIn(min = 60.dp)
            .clip(shape)
            .background(colors.subtle, shape)
            .clickable(role = Role.Button, onClick = onClick)
            .testTag(newBlockTag(block))
            .padding(start = 2.dp, top = RespawnSpacing.s2, end = 2.dp, bottom = 6.dp),
        verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s1),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The icon has no content description, because the label text below already names the
        // tile.
        Icon(imageVector = block.icon, contentDescription = null, modifier = Modifier.size(22.dp), tint = colors.onTone)
        // The small size, tight line height and automatic hyphenation let long labels wrap inside
        // a tile a quarter of the row wide.
        Text(
            text = stringResource(block.label),
            style = MaterialTheme.typography.labelSmall.copy(fontSize = 11.sp, lineHeight = 13.sp, hyphens = Hyphens.Auto),
            color = colors.textSecondary,
            textAlign = TextAlign.Center,
            fontWeight = FontWeight.W600,
        )
    }
}

/** Tiles per row in [BlockTiles]; a short row is filled up with spacers. */
private const val TILES_IN_ROW: Int = 4
