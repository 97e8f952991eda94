/*
 * Draws each non-text post block in the editor inside a shared frame that shows and sets the
 * selection, and draws a read-only notice used in place of the body. EditorBlockSlot reads the
 * current selection from the context's body and builds a select callback. It passes both to
 * BlockFrame, which wraps BlockContent; BlockContent hands the block to the editor for its kind.
 * Text kinds reaching a slot throw, because the body draws them itself.
 */
package media.respawn.app.ui.editor.post

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.unit.dp

import media.respawn.app.R
import media.respawn.app.ui.components.EmptyState
import media.respawn.app.ui.components.StateAction
import media.respawn.app.ui.components.StateTone
import media.respawn.app.ui.editor.post.blocks.CalendarBlockEditor
import media.respawn.app.ui.editor.post.blocks.GalleryBlockEditor
import media.respawn.app.ui.editor.post.blocks.ImageBlockEditor
import media.respawn.app.ui.editor.post.blocks.PostLinksBlockEditor
import media.respawn.app.ui.editor.post.blocks.RuleBlock
import media.respawn.app.ui.editor.post.blocks.TableBlockEditor
import media.respawn.app.ui.editor.post.blocks.VideoBlockEditor
import media.respawn.app.ui.icons.RespawnIcons
import media.respawn.app.ui.theme.RespawnRadius
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.shared.authoring.post.EditorBlock
import media.respawn.shared.authoring.post.NodeId

/**
 * The test tag of the slot that holds the block with the given node id.
 */
fun blockSlotTag(id: NodeId): String = "block-${id.value}"

/**
 * Draws a non-text block inside a selectable frame; pressing the frame selects the block.
 */
@Composable
fun EditorBlockSlot(
    block: EditorBlock,
    context: PostBlockContext,
    modifier: Modifier = Modifier,
) {
    val editor = context.body
    // True only when the body's selected id equals this block's id, so at most one slot per id
    // shows as selected.
    val selected = editor.selected == block.id
    // Keyed on editor and block so the same callback instance is kept across recompositions and
    // rebuilt when either key changes.
    val select = remember(editor, block) { { editor.select(block.id) } }
    BlockFrame(
        id = block.id,
        selected = selected,
        onSelect = select,
        modifier = modifier,
    ) {
        // The frame handles selection and the border; the content only receives the flag so that
        // some editors can change their own look.
        BlockContent(block = block, context = context, selected = selected)
    }
}

@Composable
private fun BlockContent(
    block: EditorBlock,
    context: PostBlockContext,
    selected: Boolean,
) {
    // Calendar and table editors get no selected flag, and the rule takes no arguments at all.
    when (block) {
        is EditorBlock.Image -> ImageBlockEditor(block, context, selected)
        is EditorBlock.HorizontalRule -> RuleBlock()
        is EditorBlock.Gallery -> GalleryBlockEditor(block, context, selected)
        is EditorBlock.Video -> VideoBlockEditor(block, context, selected)
        is EditorBlock.PostLinks -> PostLinksBlockEditor(block, context, selected)
        is EditorBlock.GameCalendar -> CalendarBlockEditor(block, context)
        is EditorBlock.Table -> TableBlockEditor(block, context)
        // Text blocks are drawn by the body itself, never through a slot.
        is EditorBlock.Paragraph,
        is EditorBlock.Heading,
        is EditorBlock.CodeBlock,
        is EditorBlock.BulletList,
        is EditorBlock.OrderedList,
        is EditorBlock.Container,
        -> error("A ${block::class.simpleName} is drawn by the body's text blocks, not in a block slot")
    }
}

/**
 * The frame every block kind shares: a test tag from the node id, a border while selected,
 * a click that selects the block, and the selected state in its semantics.
 */
@Composable
fun BlockFrame(
    id: NodeId,
    selected: Boolean,
    onSelect: () -> Unit,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    val colors = RespawnTheme.colors
    // Resolved here because stringResource is composable and cannot be called inside the semantics
    // lambda below.
    val selectedState = stringResource(R.string.editor_post_block_selected)
    // Modifier order matters: the border and click area cover the full width, and padding comes
    // last, so the s1 gap sits inside the border and is still clickable.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .testTag(blockSlotTag(id))
            .then(
                if (selected) {
                    // A border does not change layout size, so selecting a block draws the outline
                    // without shifting nearby blocks.
                    Modifier.border(
                        SelectionStroke,
                        colors.primary,
                        RoundedCornerShape(RespawnRadius.xs),
                    )
                } else {
                    // An empty Modifier adds nothing, so unselected frames get no border.
                    Modifier
                },
            )
            .clickable(
                role = Role.Button,
                onClick = onSelect,
            )
            .semantics(mergeDescendants = false) {
                // With mergeDescendants false, the inner controls keep their own accessibility
                // nodes; the state description is set only while selected and is left unset
                // otherwise.
                this.selected = selected
                if (selected) stateDescription = selectedState
            }
            .padding(RespawnSpacing.s1),
    ) {
        // Drawn inside the padded box, so block content never touches the selection border.
        content()
    }
}

/**
 * Shown instead of the body when it cannot be edited here, with an action to open the post on the site.
 */
@Composable
fun ReadOnlyBody(
    onOpenOnSite: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // An info-toned notice with a lock icon whose single action opens the post on the site through
    // onOpenOnSite.
    EmptyState(
        icon = RespawnIcons.lock,
        title = stringResource(R.string.editor_post_read_only_title),
        body = stringResource(R.string.editor_post_read_only_body),
        tone = StateTone.Info,
        primaryAction = StateAction(
            label = stringResource(R.string.editor_post_open_on_site),
            onClick = onOpenOnSite,
            icon = RespawnIcons.external,
        ),
        modifier = modifier,
    )
}

/**
 * Width of the selection border drawn by BlockFrame.
 */
private val SelectionStroke = 2.dp
private val PendingIconSize = 20.dp
