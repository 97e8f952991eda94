/*
 * Builds the post editor's bottom toolbar. It reads the editor's selection, focus, caret and
 * format-row flag together with the current document. Above a fixed button row it shows either the
 * selected block's actions or the focused block's format row. It also hosts the add-block, video,
 * market-link and hyperlink sheets, and each sheet is open while its nullable state holds a value.
 * The kind and list buttons work out whether they are enabled by running their edit against the
 * current document with throwaway ids. When clicked, they apply the edit through the editor's edit
 * call and read the caret again at that moment.
 */
package media.respawn.app.ui.editor.post

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import media.respawn.app.R
import media.respawn.app.ui.components.IconButtonStyle
import media.respawn.app.ui.components.RespawnDivider
import media.respawn.app.ui.components.RespawnIconButton
import media.respawn.app.ui.components.RespawnIconToggleButton
import media.respawn.app.ui.editor.post.blocks.MarketLinkSheet
import media.respawn.app.ui.editor.post.blocks.VideoLinkSheet
import media.respawn.app.ui.editor.text.FormatBar
import media.respawn.app.ui.editor.text.FormatIcons
import media.respawn.app.ui.editor.text.LinkDraft
import media.respawn.app.ui.editor.text.LinkSheet
import media.respawn.app.ui.editor.text.RichTextFieldState
import media.respawn.app.ui.icons.RespawnIcons
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.shared.authoring.post.BlockKinds
import media.respawn.shared.authoring.post.Caret
import media.respawn.shared.authoring.post.EditorBlock
import media.respawn.shared.authoring.post.EditorDocument
import media.respawn.shared.authoring.post.NodeIds
import media.respawn.shared.authoring.post.blockKinds
import media.respawn.shared.authoring.post.liftListItem
import media.respawn.shared.authoring.post.sinkListItem

/**
 * Test tag on the toolbar's outer column.
 */
const val EDITOR_TOOLBAR_TAG = "editor-toolbar"

/**
 * Test tags for the bottom-row buttons; each is attached to exactly one button.
 */
const val TOOLBAR_ADD_TAG: String = "toolbar-add"
const val TOOLBAR_UNDO_TAG: String = "toolbar-undo"
const val TOOLBAR_REDO_TAG: String = "toolbar-redo"
const val TOOLBAR_FORMAT_TAG: String = "toolbar-format"
const val TOOLBAR_BLOCK_TAG: String = "toolbar-block"

/**
 * Test tags for the indent and outdent buttons that ListNestButtons shows.
 */
const val LIST_SINK_TAG: String = "list-sink"
const val LIST_LIFT_TAG: String = "list-lift"

/** Test tag for a text kind's toolbar button. */
fun textKindTag(kind: TextKind): String = "text-kind-${kind.name.lowercase()}"

/** Height of the divider between toolbar button groups. */
private val GROUP_DIVIDER_HEIGHT = 22.dp

/**
 * The when has no else branch, so adding a TextKind entry will not compile until the new entry is
 * given an icon here.
 */
private val TextKind.icon: ImageVector
    get() = when (this) {
        TextKind.HEADING2 -> EditorIcons.heading2
        TextKind.HEADING3 -> EditorIcons.heading3
        TextKind.BULLET_LIST -> EditorIcons.bulletList
        TextKind.ORDERED_LIST -> EditorIcons.orderedList
        TextKind.CODE -> FormatIcons.Code
        TextKind.AUTHORED_QUOTE -> EditorIcons.authoredQuote
        TextKind.HIGHLIGHT -> EditorIcons.highlight
    }

/** Whether this kind can be toggled at [at]; quotes and highlights only when the toggle yields an edit. */
private fun TextKind.appliesAt(document: EditorDocument, at: Caret.InText): Boolean = when (this) {
    // This is a dry run. The toggle runs against the current document with fresh ids from
    // NodeIds.after and its result is discarded. A non-null result means the toggle would change
    // something, so the button is enabled. Every other kind is always enabled.
    TextKind.AUTHORED_QUOTE, TextKind.HIGHLIGHT ->
        toggle(document, at, NodeIds.after(document)) != null
    else -> true
}

/**
 * The row above the keyboard: **add · undo · redo**, then *format* and *select a block*,
 * which need a focused or selected block. Above the row it shows the selected block's
 * actions or, when open, the format row of the focused block.
 */
@Composable
fun EditorToolbar(
    body: PostBodyEditor,
    document: EditorDocument,
    editable: Boolean,
    canUndo: Boolean,
    canRedo: Boolean,
    snackbar: SnackbarHostState,
    modifier: Modifier = Modifier,
) {
    // Runs the snackbar coroutine and is tied to this composition, so leaving the composition
    // cancels it.
    val scope = rememberCoroutineScope()
    val focusManager = LocalFocusManager.current
    // Pending sheets: add-block, video link and market link.
    var addRequest by remember { mutableStateOf<AddRequest?>(null) }
    // Holds the request from the add sheet. The video is then inserted at the caret captured when
    // add was tapped, not at the caret when the video sheet finishes.
    var videoRequest by remember { mutableStateOf<AddRequest?>(null) }
    // The text field that receives the market link; null means the market sheet is closed.
    var marketField by remember { mutableStateOf<RichTextFieldState?>(null) }
    // A hyperlink edit and the field it applies to.
    var linkEdit by remember { mutableStateOf<Pair<RichTextFieldState, LinkDraft>?>(null) }
    // The document before the last block deletion, while its snackbar may be showing.
    var deleted by remember { mutableStateOf<EditorDocument?>(null) }

    // Once the document has moved on from the deletion, its snackbar no longer applies.
    LaunchedEffect(document) {
        // The effect is keyed on document, so it runs after each new document. Any document that
        // differs from the stored snapshot ends the undo offer. If nothing is stored, nothing
        // happens.
        if (deleted != null && body.document != deleted) {
            // currentSnackbarData is null when no snackbar is showing, and in that case nothing is
            // dismissed.
            snackbar.currentSnackbarData?.dismiss()
            deleted = null
        }
    }

    val background = RespawnTheme.colors.card
    val blockDeleted = stringResource(R.string.editor_block_deleted)
    val blockDeletedUndo = stringResource(R.string.editor_block_deleted_undo)
    // Both ids are looked up in the passed document. An id the document doesn't contain resolves
    // to null, which hides the upper bars and disables the buttons that depend on it.
    val selectedBlock = body.selected?.let { id -> document.block(id) }
    val focusBlock = body.focused?.let { document.block(it) }
    val toolbarLabel = stringResource(R.string.editor_toolbar_label)
    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(background)
            // Above the keyboard while it is open, above the nav bar while not.
            .imePadding()
            .windowInsetsPadding(WindowInsets.safeDrawing.only(WindowInsetsSides.Bottom))
            .testTag(EDITOR_TOOLBAR_TAG)
            .semantics { contentDescription = toolbarLabel },
    ) {
        // The branches exclude each other and selection wins. When a block is selected and the
        // format row is open, only the block actions show.
        if (!editable) {
            // Read-only: no block actions and no format row.
        } else if (selectedBlock != null) {
            BlockActionsBar(
                body = body,
                document = document,
                target = selectedBlock,
                onDeleted = {
                    val before = body.document
                    deleted = before
                    scope.launch {
                        // The snapshot is held in a local, so the coroutine keeps it even if
                        // deleted changes later. The strings were resolved during composition
                        // because stringResource can't be called from the coroutine.
                        offerUndoOfDeletion(snackbar, body, before, blockDeleted, blockDeletedUndo)
                    }
                },
            )
        } else if (body.formatRowOpen && focusBlock != null) {
            // A link request opens LinkSheet for that field, with a draft seeded from the field's
            // current link target.
            FormatRow(
                editor = body,
                document = document,
                block = focusBlock,
                onLink = { field -> linkEdit = field to LinkDraft(field.linkTarget()) },
            )
        }
        // Drawn in every state, read-only included, between the upper bar and the fixed row.
        RespawnDivider()
        Row(
            modifier = Modifier.padding(horizontal = 6.dp, vertical = 4.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            val addBlockLabel = stringResource(R.string.editor_toolbar_add_block)
            // The caret is captured at click time into the request, and every later sheet inserts
            // at that position.
            RespawnIconButton(
                icon = RespawnIcons.plus,
                contentDescription = addBlockLabel,
                onClick = { addRequest = AddRequest(body.caret) },
                modifier = Modifier.testTag(TOOLBAR_ADD_TAG),
                style = IconButtonStyle.Filled,
                enabled = editable,
            )
            val undoLabel = stringResource(R.string.editor_toolbar_undo)
            // Undo and redo need both editable and the flag passed in by the caller.
            RespawnIconButton(
                icon = EditorIcons.undo,
                contentDescription = undoLabel,
                onClick = body::undo,
                modifier = Modifier.testTag(TOOLBAR_UNDO_TAG),
                enabled = editable && canUndo,
            )
            val redoLabel = stringResource(R.string.editor_toolbar_redo)
            RespawnIconButton(
                icon = EditorIcons.redo,
                contentDescription = redoLabel,
                onClick = body::redo,
                modifier = Modifier.testTag(TOOLBAR_REDO_TAG),
                enabled = editable && canRedo,
            )
            GroupDivider()
            // Format needs a focused block to act on.
            val formatLabel = stringResource(R.string.editor_toolbar_format)
            // The flag is written straight to the editor. If focus goes away while the row is
            // open, the row hides because the branch above needs focusBlock, but the flag stays
            // set.
            RespawnIconToggleButton(
                icon = EditorIcons.format,
                contentDescription = formatLabel,
                checked = body.formatRowOpen,
                onCheckedChange = { open -> body.formatRowOpen = open },
                modifier = Modifier.testTag(TOOLBAR_FORMAT_TAG),
                enabled = editable && focusBlock != null,
            )
            val selectBlockLabel = stringResource(R.string.editor_toolbar_select_block)
            // Checked follows the selection. Unchecking deselects. Checking needs a focused block,
            // and with no focus it does nothing.
            RespawnIconToggleButton(
                icon = RespawnIcons.more,
                contentDescription = selectBlockLabel,
                checked = selectedBlock != null,
                onCheckedChange = { on ->
                    if (!on) {
                        body.deselect()
                    } else if (focusBlock != null) {
                        // Selecting a block takes the caret out of the text.
                        focusManager.clearFocus()
                        // The top-level block containing the focused one is selected, so a focused
                        // nested block selects its outer block.
                        body.select(document.topBlockOf(focusBlock.id).id)
                    }
                },
                modifier = Modifier.testTag(TOOLBAR_BLOCK_TAG),
                enabled = editable && (focusBlock != null || selectedBlock != null),
            )
        }
    }

    // The caret counts only when it is in text and its block is Textual. Only then is the
    // market-link choice offered and a target field available.
    addRequest?.let { request ->
        val at = request.at as? Caret.InText
        val owner = at?.let { document.block(it.blockId) } as? EditorBlock.Textual
        AddBlockSheet(
            marketLink = owner != null,
            onPick = { block ->
                addRequest = null
                when (block) {
                    // Videos and market links need a further sheet before anything is inserted.
                    NewBlock.VIDEO -> videoRequest = request
                    // A market link goes into the owning text field rather than becoming a new
                    // block, and a video waits for its own sheet. Every other kind is inserted at
                    // once at the captured caret.
                    NewBlock.MARKET_LINK -> marketField = owner?.let { body.fieldOf(it) }
                    else -> body.edit { d, ids -> d.insertNew(block, request.at, ids) }
                }
            },
            onDismiss = { addRequest = null },
        )
    }

    // State is cleared before the insert, so the sheet closes whether or not the edit changes the
    // document.
    videoRequest?.let { request ->
        VideoLinkSheet(
            null,
            onDone = { video, caption ->
                videoRequest = null
                body.edit { d, ids -> d.insertVideo(video, caption, request.at, ids) }
            },
            onDismiss = { videoRequest = null },
        )
    }

    // Removing and dismissing both just close the sheet; only done inserts the link.
    marketField?.let { field ->
        MarketLinkSheet(
            null,
            onDone = { link ->
                marketField = null
                field.insertMarketLink(link)
            },
            onRemove = { marketField = null },
            onDismiss = { marketField = null },
        )
    }

    // The pair is taken apart into the field that receives the link and the draft that seeds the
    // sheet.
    linkEdit?.let { (field, draft) ->
        LinkSheet(
            state = field,
            draft = draft,
            onDismiss = { linkEdit = null },
        )
    }
}

/** The format row for the focused [block]: the inline-format bar for a text block, followed
 *  by the kind and list-nesting buttons. An object block has no text to format and gets
 *  only the kind and list-nesting buttons. */
@Composable
private fun FormatRow(
    editor: PostBodyEditor,
    document: EditorDocument,
    block: EditorBlock,
    onLink: (RichTextFieldState) -> Unit,
) {
    // Computed once and shared by both layouts below.
    val kinds: BlockKinds = document.blockKinds(block.id)
    // A non-text block gets its own card column, divider and scrolling row, since no FormatBar is
    // there to host the buttons. The scroll keeps the buttons reachable when they overflow the
    // width.
    if (block !is EditorBlock.Textual) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(RespawnTheme.colors.card),
        ) {
            RespawnDivider()
            Row(
                modifier = Modifier
                    .horizontalScroll(rememberScrollState())
                    .padding(horizontal = 6.dp, vertical = 4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                KindButtons(editor, document, kinds)
                ListNestButtons(editor, document, kinds)
            }
        }
        // Returning early keeps the FormatBar from being composed for a block with no text.
        return
    }
    // The same field state drives the FormatBar and is handed to onLink, so the link sheet edits
    // the field being formatted.
    val field = editor.fieldOf(block)
    FormatBar(
        state = field,
        onLink = { onLink(field) },
        trailing = {
            GroupDivider()
            KindButtons(editor, document, kinds)
            ListNestButtons(editor, document, kinds)
        },
    )
}

/** Indent and outdent, shown only for a list item. */
@Composable
private fun RowScope.ListNestButtons(editor: PostBodyEditor, document: EditorDocument, kinds: BlockKinds) {
    // Renders nothing unless the caret is in text and the block's kinds report a list.
    val at = editor.caret as? Caret.InText ?: return
    if (kinds.list == null) return
    GroupDivider()
    val sinkLabel = stringResource(R.string.editor_list_sink)
    // The click reads the caret again instead of using at, because the caret may have moved since
    // composition. The enabled state comes from a dry-run sink against the current document.
    RespawnIconButton(
        icon = EditorIcons.indent,
        contentDescription = sinkLabel,
        onClick = { editor.edit { d, ids -> (editor.caret as? Caret.InText)?.let { d.sinkListItem(it, ids) } } },
        modifier = Modifier.testTag(LIST_SINK_TAG),
        enabled = document.sinkListItem(at, NodeIds.after(document)) != null,
    )
    val liftLabel = stringResource(R.string.editor_list_lift)
    // Outdent has no dry-run check, so it stays enabled whenever the list buttons show.
    RespawnIconButton(
        icon = EditorIcons.outdent,
        contentDescription = liftLabel,
        onClick = { editor.edit { d, ids -> (editor.caret as? Caret.InText)?.let { d.liftListItem(it, ids) } } },
        modifier = Modifier.testTag(LIST_LIFT_TAG),
    )
}

/** The block-kind buttons; each names the kind it is, and checks while it is in force. */
@Composable
private fun RowScope.KindButtons(editor: PostBodyEditor, document: EditorDocument, kinds: BlockKinds) {
    // Without a text caret no kind buttons appear. Buttons follow the TextKind declaration order.
    val at = editor.caret as? Caret.InText ?: return
    for (kind in TextKind.entries) {
        val label = stringResource(kind.label)
        // Checked reflects whether the kind is in force in kinds. The change re-reads the caret
        // and toggles, whichever way the button flips.
        RespawnIconToggleButton(
            icon = kind.icon,
            contentDescription = label,
            checked = kind.isOn(kinds),
            onCheckedChange = { editor.edit { d, ids -> (editor.caret as? Caret.InText)?.let { kind.toggle(d, it, ids) } } },
            modifier = Modifier.testTag(textKindTag(kind)),
            enabled = kind.appliesAt(document, at),
        )
    }
}

/** A thin vertical divider between groups of buttons. */
@Composable
private fun GroupDivider() {
    // 4dp of padding on each side plus the 1dp line, so each divider takes 9dp of row width.
    Box(
        modifier = Modifier
            .padding(horizontal = 4.dp)
            .width(1.dp)
            .height(GROUP_DIVIDER_HEIGHT)
            .background(RespawnTheme.colors.dividerStrong),
    )
}
