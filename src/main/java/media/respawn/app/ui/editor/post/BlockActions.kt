package media.respawn.app.ui.editor.post

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import java.util.Locale
import media.respawn.app.R
import media.respawn.app.ui.components.RespawnDivider
import media.respawn.app.ui.components.RespawnIconButton
import media.respawn.app.ui.icons.RespawnIcons
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.shared.authoring.post.EditorBlock
import media.respawn.shared.authoring.post.EditorDocument
import media.respawn.shared.authoring.post.MoveDirection
import media.respawn.shared.authoring.post.NodeId
import media.respawn.shared.authoring.post.NodeIds
import media.respawn.shared.authoring.post.deleteBlock
import media.respawn.shared.authoring.post.duplicateBlock
import media.respawn.shared.authoring.post.forEachBlock
import media.respawn.shared.authoring.post.moveBlock

/** Stable test tags. */
internal const val BLOCK_ACTIONS_TAG = "block-actions"
internal const val BLOCK_UP_TAG = "block-up"
internal const val BLOCK_DOWN_TAG = "block-down"
internal const val BLOCK_DUPLICATE_TAG = "block-duplicate"
internal const val BLOCK_DELETE_TAG = "block-delete"

/**
 * With `LABEL_SPACING`, letters are spaced 11 × 0.08 = 0.88sp apart.
 */
private val LabelSize = 11.sp

/** Label letter spacing, in em. */
private const val LABEL_SPACING = 0.08f

/**
 * The active block's action strip:
 *
 * * The bar names the block it acts on ("IMAGE") so the actions are never anonymous, and a
 *   hairline marks the boundary with the content above
 * * two-state arrows: a move arrow goes inert at the document's top/bottom rather than
 *   disappearing
 *
 * Every structural command is one engine edit.
 */
@Composable
fun BlockActionsBar(
    body: PostBodyEditor,
    document: EditorDocument,
    target: EditorBlock,
    onDeleted: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val colors = RespawnTheme.colors
    // One label serves both the visible text and the bar's accessibility description, so the two
    // always name the same kind.
    val blockLabel = stringResource(blockName(target))
    val actionsLabel = stringResource(R.string.editor_block_bar, blockLabel)

    /* Arrows go inert (not absent) at the document's top/bottom. A guard failure here is
       normal control flow (`moveBlock` returns null), so these predicates ask `moveBlock`
       itself rather than reimplementing its guard. */
    val ids = NodeIds.after(document)
    // The trial moves' results are thrown away; only whether `moveBlock` returns null matters
    // here, and the click handlers below run the real move.
    val canMoveUp = document.moveBlock(target.id, MoveDirection.UP, ids) != null
    val canMoveDown = document.moveBlock(target.id, MoveDirection.DOWN, ids) != null

    Column(
        modifier
            .fillMaxWidth()
            .background(colors.card)
            .testTag(BLOCK_ACTIONS_TAG)
            .semantics { contentDescription = actionsLabel },
    ) {
        RespawnDivider()
        Row(
            Modifier
                .horizontalScroll(rememberScrollState())
                .padding(horizontal = 6.dp, vertical = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            /* The block this bar acts on — named in capitals, so the strip reads as
               describing the selection rather than offering it. */
            Text(
                blockLabel.uppercase(Locale.ROOT),
                Modifier.padding(start = 10.dp, end = 8.dp),
                color = colors.textMuted,
                fontWeight = FontWeight.W700,
                style =
                    MaterialTheme.typography.labelSmall.copy(
                        fontSize = LabelSize,
                        letterSpacing = LABEL_SPACING.em,
                    ),
            )
            RespawnIconButton(
                icon = EditorIcons.arrowUp,
                contentDescription = stringResource(R.string.editor_block_up),
                onClick = { body.edit { editorDocument, ids -> editorDocument.moveBlock(target.id, MoveDirection.UP, ids) } },
                // Greyed, not removed, when the block is already at the top.
                enabled = canMoveUp,
                modifier = Modifier.testTag(BLOCK_UP_TAG),
            )
            RespawnIconButton(
                icon = EditorIcons.arrowDown,
                contentDescription = stringResource(R.string.editor_block_down),
                onClick = { body.edit { editorDocument, ids -> editorDocument.moveBlock(target.id, MoveDirection.DOWN, ids) } },
                // Greyed, not removed, when the block is already at the bottom.
                enabled = canMoveDown,
                modifier = Modifier.testTag(BLOCK_DOWN_TAG),
            )
            // Duplicate has no enabled predicate; it is offered for every block.
            RespawnIconButton(
                icon = RespawnIcons.copy,
                contentDescription = stringResource(R.string.editor_block_duplicate),
                onClick = { body.edit { editorDocument, ids -> editorDocument.duplicateBlock(target.id, ids) } },
                modifier = Modifier.testTag(BLOCK_DUPLICATE_TAG),
            )
            /* A short vertical divider sets the destructive control apart from the
               reorder and duplicate actions. */
            Spacer(
                Modifier
                    .padding(horizontal = 2.dp)
                    .width(1.dp)
                    .height(24.dp)
                    .background(colors.dividerStrong),
            )
            RespawnIconButton(
                icon = RespawnIcons.trash,
                contentDescription = stringResource(R.string.editor_block_delete),
                onClick = {
                    if (body.edit { editorDocument, ids -> editorDocument.deleteBlock(target.id, ids) }) onDeleted()
                },
                modifier = Modifier.testTag(BLOCK_DELETE_TAG),
            )
        }
    }
}

/**
 * The name of a block's kind, shown on the action bar. The name describes the kind rather
 * than the block's current content, so it stays put while the user edits the block.
 */
internal fun blockName(block: EditorBlock): Int =
    when (block) {
        is EditorBlock.Paragraph -> R.string.editor_block_paragraph
        is EditorBlock.Heading -> R.string.editor_block_heading
        is EditorBlock.CodeBlock -> R.string.editor_block_code
        is EditorBlock.HorizontalRule -> R.string.editor_block_rule

        /* Named by kind, not by caption. */
        is EditorBlock.Image -> R.string.editor_block_image
        is EditorBlock.Gallery -> R.string.editor_block_gallery
        is EditorBlock.Video -> R.string.editor_block_video

        is EditorBlock.PostLinks -> R.string.editor_block_post_links
        is EditorBlock.GameCalendar -> R.string.editor_block_calendar
        is EditorBlock.BulletList -> R.string.editor_block_bullet_list
        is EditorBlock.OrderedList -> R.string.editor_block_ordered_list
        is EditorBlock.Blockquote -> R.string.editor_block_blockquote

        /* Two quote kinds, two names. */
        is EditorBlock.AuthoredQuote -> R.string.editor_block_authored_quote
        is EditorBlock.Highlight -> R.string.editor_block_highlight
        is EditorBlock.Table -> R.string.editor_block_table
    }

/**
 * Offers an undo of a deletion through a snackbar. The body is undone only when the action
 * is taken and its document is still the one the deletion left behind.
 */
internal suspend fun offerUndoOfDeletion(
    host: SnackbarHostState,
    body: PostBodyEditor,
    after: EditorDocument,
    message: String,
    action: String,
) {
    // `SnackbarHostState` shows one snackbar at a time and queues the rest, so dismissing the
    // current one lets this offer appear at once instead of waiting behind it.
    host.currentSnackbarData?.dismiss()
    val result =
        host.showSnackbar(
            message = message,
            actionLabel = action,
            duration = SnackbarDuration.Long,
        )
    // Comparing with `after` stops the undo once any other edit has changed the document since the
    // deletion, even if the user takes the action late in the long snackbar.
    if (result == SnackbarResult.ActionPerformed && body.document == after) {
        body.undo()
    }
}

/** The top-level block that contains the block carrying [id]. */
internal fun EditorDocument.topBlockOf(id: NodeId): EditorBlock =
    blocks.first { top -> var hit = false

        // `first` throws `NoSuchElementException` when no top-level block holds `id`, so callers
        // must pass an id that is in this document. The walk does not stop at a hit; it finishes
        // the whole of `top`.
        listOf(top).forEachBlock { if (it.id == id) hit = true }
        hit }
