/*
 * Opens the post for a target and shows what the open returned: a progress frame while waiting,
 * the full editor for an opened session, or a frame that explains why the post can't be edited
 * here. The open is keyed on the target and an attempt counter. Retry buttons, a resume after the
 * session was closed elsewhere, and the kept-edits drop flow bump the counter, which clears the
 * result and runs the open again. For an open session, PostEditorHost builds a PostBodyEditor over
 * SessionBodyHost(session) and feeds every document that changes outside the body editor back into
 * it. It also keeps the delete, exit and scroll-to-place state local, and hands layout to
 * PostEditorContent. PostEditorContent stacks the bar, the banners, the title header with the body
 * blocks, and the toolbar.
 */
package media.respawn.app.ui.editor.post

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import media.respawn.app.R
import media.respawn.app.ui.components.ButtonSize
import media.respawn.app.ui.components.ButtonVariant
import media.respawn.app.ui.components.EmptyState
import media.respawn.app.ui.components.RespawnBanner
import media.respawn.app.ui.components.RespawnButton
import media.respawn.app.ui.components.RespawnTopAppBar
import media.respawn.app.ui.components.StateAction
import media.respawn.app.ui.components.StateTone
import media.respawn.app.ui.components.TopBarNavigation
import media.respawn.app.ui.editor.common.EditorOfflineStrip
import media.respawn.app.ui.editor.common.ExitEditorDialog
import media.respawn.app.ui.editor.common.ExitPrompt
import media.respawn.app.ui.editor.common.PresenceBanner
import media.respawn.app.ui.editor.common.PresenceNotice
import media.respawn.app.ui.editor.common.SaveStatusLabel
import media.respawn.app.ui.editor.common.exitPromptOf
import media.respawn.app.ui.editor.common.failureText
import media.respawn.app.ui.editor.common.presenceNoticeOf
import media.respawn.app.ui.editor.common.saveStatusOf
import media.respawn.app.ui.editor.post.blocks.BlockUploads
import media.respawn.app.ui.icons.RespawnIcons
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.shared.authoring.post.BodyDisplayCache
import media.respawn.shared.authoring.post.Caret
import media.respawn.shared.authoring.post.DocumentEdit
import media.respawn.shared.authoring.post.EditChange
import media.respawn.shared.authoring.post.EditorBlock
import media.respawn.shared.authoring.post.EditorDocument
import media.respawn.shared.authoring.post.NodeId
import media.respawn.shared.authoring.post.NodeIds
import media.respawn.shared.authoring.post.OpenedBody
import media.respawn.shared.authoring.post.PostEditorOpen
import media.respawn.shared.authoring.post.PostEditorSession
import media.respawn.shared.authoring.post.PostEditorState
import media.respawn.shared.authoring.post.PostFieldValues
import media.respawn.shared.authoring.post.SaveState

/** Test tag of the post editor's "next" button, which leads to the publish step. */
const val POST_EDITOR_NEXT_TAG = "post-editor-next"

/**
 * The post editor for [target]: opens it through [environment] and shows the editor, or what
 * stands in the way (the post is locked, missing, not editable here, or failed to open).
 *
 * @param onDraftOpened the local id of the draft the editor holds, once it is open
 * @param onPublish the publish step of the open session
 * @param onVersions the choice between the site's version and this one, on a conflict
 * @param onHistory the post's version history
 * @param place where to scroll once open, cleared through [onPlaceShown]
 * @param isResumable whether this editor is the screen on top, so it may open again on resume
 */
@Composable
internal fun PostEditorScreen(
    environment: PostEditorEnvironment,
    target: PostEditorTarget,
    onDraftOpened: (String) -> Unit,
    onBack: () -> Unit,
    onPublish: (PostEditorSession) -> Unit,
    onVersions: (PostEditorSession) -> Unit,
    onHistory: (PostEditorSession) -> Unit,
    onOpenInBrowser: (String) -> Unit,
    place: PostEditorPlace?,
    onPlaceShown: () -> Unit,
    isResumable: () -> Boolean,
) {
    // Each bump opens the target again: a retry after a failure, or a refused drop of kept edits.
    val attempt = rememberSaveable(target, saver = intStateSaver) { mutableIntStateOf(0) }
    // The draft a New open created: coming back to the editor (from the publish screen) reopens it, not another new one.
    var createdLocalId by rememberSaveable(target) { mutableStateOf<String?>(null) }
    // Keyed on the target and the attempt, so any bump resets this to null. The opening frame then
    // shows until the new open finishes.
    var opened by remember(target, attempt.intValue) { mutableStateOf<PostEditorOpen?>(null) }
    // Once a New open has made a draft, later attempts open that draft. For example, after New
    // creates local id "a1", a bump opens Draft("a1") instead of creating a second post.
    LaunchedEffect(target, attempt.intValue) { opened = environment.open(createdLocalId?.let(PostEditorTarget::Draft) ?: target) }
    // This lets the LaunchedEffect on the session call the latest callback without restarting when
    // the caller passes a new lambda.
    val currentOnDraftOpened by rememberUpdatedState(onDraftOpened)
    // This scope is tied to this composition and runs the drop of kept edits.
    val scope = rememberCoroutineScope()
    // The site's editor for this post, for what the app cannot edit.
    val siteUrl = environment.siteEditorUrl((target as? PostEditorTarget.Server)?.serverId)

    // The result is read into a local value, so each branch can use its subtype's fields.
    when (val current = opened) {
        null -> OpeningFrame(onBack)
        is PostEditorOpen.Opened -> {
            val session = current.session
            // This runs once per session. The local id is only recorded for a New target, because
            // other targets already name the post they open.
            LaunchedEffect(session) {
                if (target == PostEditorTarget.New) createdLocalId = session.state.value.localId
                currentOnDraftOpened(session.state.value.localId)
            }
            // A session closed under the screen (it was left elsewhere) opens again when the
            // editor comes back on top.
            LifecycleEventEffect(Lifecycle.Event.ON_RESUME) {
                // isResumable keeps a screen covered by another from reopening. A bump changes the
                // keys of the remembered result and the open effect, so the target is opened
                // again.
                if (isResumable() && !session.isCurrent()) attempt.intValue++
            }
            PostEditorHost(
                session = session,
                environment = environment,
                onBack = onBack,
                onPublish = { onPublish(session) },
                onVersions = { onVersions(session) },
                onHistory = { onHistory(session) },
                onOpenInBrowser = onOpenInBrowser,
                place = place,
                onPlaceShown = onPlaceShown,
            )
        }
        is PostEditorOpen.NotEditable -> {
            // A post that isn't editable but still holds local edits offers to drop them or to
            // open the site. The drop gets the attempt counter so it can start another open.
            val kept = current.kept
            if (kept != null) {
                StateFrame(onBack) {
                    KeptEditsView(
                        kept = kept,
                        onDrop = { scope.launch { DropKeptEditsOrBack(environment, kept, onBack, attempt).run() } },
                        onOpenOnSite = { onOpenInBrowser(siteUrl) },
                    )
                }
            } else {
                // With no kept edits, the only way forward is the site's own editor.
                OpenProblem(
                    onBack,
                    R.string.editor_post_not_editable_title,
                    stringResource(R.string.editor_post_not_editable_body),
                    StateAction(stringResource(R.string.editor_post_open_on_site), { onOpenInBrowser(siteUrl) }),
                )
            }
        }
        is PostEditorOpen.ReadOnly -> StateFrame(onBack, current.content.fields.title) {
            // The read-only state shows the post's title in the bar. StateFrame falls back to the
            // draft title when that title is blank.
            ReadOnlyBody(onOpenOnSite = { onOpenInBrowser(siteUrl) }, modifier = Modifier.padding(RespawnSpacing.gutter))
        }
        // A locked post may be free later, so retry only bumps the attempt.
        PostEditorOpen.Locked -> OpenProblem(
            onBack,
            R.string.editor_post_locked_title,
            stringResource(R.string.editor_post_locked_body),
            StateAction(stringResource(R.string.action_retry), { attempt.intValue++ }),
        )
        // A missing post has nothing to retry, so no action is offered.
        PostEditorOpen.Missing -> OpenProblem(
            onBack,
            R.string.editor_post_missing_title,
            stringResource(R.string.editor_post_missing_body),
            null,
        )
        is PostEditorOpen.Failed -> OpenProblem(
            onBack,
            R.string.editor_post_open_failed_title,
            failureText(current.failure),
            StateAction(stringResource(R.string.action_retry), { attempt.intValue++ }),
        )
        is PostEditorOpen.UnsupportedFormat -> OpenProblem(
            onBack,
            R.string.editor_post_unsupported_title,
            stringResource(R.string.editor_post_unsupported_body),
            StateAction(stringResource(R.string.editor_post_open_on_site), { onOpenInBrowser(siteUrl) }),
        )
    }
}

/** Saves the open attempt as a plain int. */
private val intStateSaver = androidx.compose.runtime.saveable.Saver<androidx.compose.runtime.MutableIntState, Int>(
    save = { it.intValue },
    restore = { mutableIntStateOf(it) },
)

/** The open session's editor: its body editor, uploads, prompts and dialogs around [PostEditorContent]. */
@Composable
private fun PostEditorHost(
    session: PostEditorSession,
    environment: PostEditorEnvironment,
    onBack: () -> Unit,
    onPublish: () -> Unit,
    onVersions: () -> Unit,
    onHistory: () -> Unit,
    onOpenInBrowser: (String) -> Unit,
    place: PostEditorPlace?,
    onPlaceShown: () -> Unit,
) {
    // Each new session state recomposes the whole host.
    val state by session.state.collectAsState()
    // The body editor is remembered per session. Its working state survives recomposition and is
    // replaced only when a new session arrives.
    val body = remember(session) { PostBodyEditor(SessionBodyHost(session)) }
    // Uploads are scoped to the session's local id.
    val uploads = remember(session) { environment.uploads(session.localId) }
    // Undo, redo, finished uploads and restored versions change the document outside the body
    // editor; it takes each one in.
    LaunchedEffect(session, body) {
        // Session states are mapped to editor documents, and null entries are skipped. Each
        // remaining document is pushed into the body editor, so changes from undo, uploads or
        // restores show in the blocks.
        MappedEditorDocuments(session.state).filterNotNull().collect(SyncEditorCollector(body))
    }
    val scope = rememberCoroutineScope()
    val listState = rememberLazyListState()
    // This is held as a MutableState so the delete coroutine can set the problem directly. It is
    // keyed on the session, so a new session starts with no problem shown.
    val deleteProblem = remember(session) { mutableStateOf<PostDeleteProblem?>(null) }
    // Saveable, so an open delete confirmation survives a configuration change. The exit prompt
    // below isn't saveable.
    var confirmDelete by rememberSaveable { mutableStateOf(false) }
    var exitPrompt by remember { mutableStateOf<ExitPrompt?>(null) }

    // exitPromptOf weighs the save status and any running uploads. A null prompt means nothing
    // would be lost, so the editor leaves at once. The system back button and the close button
    // both go through this.
    val leave = {
        val prompt = exitPromptOf(saveStatusOf(state.save, state.savedAt), uploads.uploading)
        if (prompt == null) onBack() else exitPrompt = prompt
    }
    // Back is always intercepted, so a pending save or upload can stop the exit.
    BackHandler(onBack = leave)

    // A deleted post has nothing left to edit.
    LaunchedEffect(state.save) {
        // This is keyed on the save state, so it fires as soon as a save reports Deleted.
        if (state.save == SaveState.Deleted) onBack()
    }
    // The place the publish step sent the author to: the header holds title and kicker, a block
    // sits one item below it.
    LaunchedEffect(place) {
        // A null place means there is nothing to scroll to.
        val shown = place ?: return@LaunchedEffect
        val index = when (shown) {
            // The header is list item 0, so blocks are shifted by one. Block(3) scrolls to item 4,
            // and Block(null) scrolls to item 1, the first block.
            PostEditorPlace.Title, PostEditorPlace.Kicker -> 0
            is PostEditorPlace.Block -> shown.index?.let { it + 1 } ?: 1
        }
        // The list is laid out first, so the index is clamped to what it holds.
        val count = snapshotFlow { listState.layoutInfo.totalItemsCount }.first { it > 0 }
        // This waits until the list holds at least one item, then clamps the index. Block(9) in a
        // list of 5 items scrolls to item 4.
        listState.scrollToItem(index.coerceAtMost(count - 1))
        // Clearing the place makes the effect run again with null, which returns at once.
        onPlaceShown()
    }

    // Field edits carry the current display cache. Adding a block goes through the body editor, so
    // it joins undo like any other body edit.
    PostEditorContent(
        state = state,
        editor = body,
        services = environment.blocks,
        uploads = uploads,
        offline = state.save is SaveState.Offline,
        onFieldsChange = { fields -> session.editFields(fields, state.content.display) },
        onBack = leave,
        onUndo = body::undo,
        onRedo = body::redo,
        onSave = { scope.launch { session.save() } },
        onPublish = onPublish,
        onAddBlock = { body.edit(::appendParagraph) },
        onDelete = { confirmDelete = true },
        listState = listState,
        deleteProblem = deleteProblem.value,
        onRetry = session::retry,
        onRecreate = { scope.launch { RecreateSession(session).run() } },
        onResolve = onVersions,
        onHistory = onHistory,
        onRetryDelete = { scope.launch { DeleteSessionAndReport(session, deleteProblem).run() } },
        onDismissDeleteProblem = { deleteProblem.value = null },
        onOpenOnSite = { onOpenInBrowser(environment.siteEditorUrl(state.serverId)) },
    )

    // onServer tells the dialog whether the post exists on the site or only locally. Confirming
    // closes the dialog before the delete starts.
    if (confirmDelete) {
        DeletePostDialog(
            onServer = state.serverId != null,
            onDelete = {
                confirmDelete = false
                scope.launch { DeleteSessionAndReport(session, deleteProblem).run() }
            },
            onCancel = { confirmDelete = false },
        )
    }
    // Staying just drops the prompt. Leaving drops it and then calls onBack without asking again.
    exitPrompt?.let { prompt ->
        ExitEditorDialog(
            prompt = prompt,
            onStay = { exitPrompt = null },
            onLeave = {
                exitPrompt = null
                onBack()
            },
        )
    }
}

/** An empty paragraph after the last block, which takes the caret. */
private fun appendParagraph(document: EditorDocument, ids: NodeIds): DocumentEdit {
    // ids.next() gives the paragraph a fresh node id.
    val paragraph = EditorBlock.Paragraph(ids.next())
    // The other document fields are kept by copy. The caret goes to offset 0 of the new paragraph.
    return DocumentEdit(document.copy(blocks = document.blocks + paragraph), Caret.InText(paragraph.id, 0))
}

/**
 * The editor over [state]: the top bar with the save status, the banners (offline, presence,
 * conflict, rejection, a failed delete), the title and kicker above the body's blocks, and the
 * toolbar above the keyboard.
 */
@Composable
fun PostEditorContent(
    state: PostEditorState,
    editor: PostBodyEditor,
    services: PostBlockServices,
    uploads: BlockUploads,
    offline: Boolean,
    onFieldsChange: (PostFieldValues) -> Unit,
    onBack: () -> Unit,
    onUndo: () -> Unit,
    onRedo: () -> Unit,
    onSave: () -> Unit,
    onPublish: () -> Unit,
    onAddBlock: () -> Unit,
    onDelete: () -> Unit,
    listState: LazyListState = rememberLazyListState(),
    deleteProblem: PostDeleteProblem? = null,
    onRetry: () -> Unit = {},
    onRecreate: () -> Unit = {},
    onResolve: () -> Unit = {},
    onHistory: () -> Unit = {},
    onRetryDelete: () -> Unit = {},
    onDismissDeleteProblem: () -> Unit = {},
    onOpenOnSite: () -> Unit = {},
) {
    // This snackbar is handed to the toolbar for its messages and shown above it at the bottom.
    val snackbar = remember { SnackbarHostState() }
    val colors = RespawnTheme.colors
    val editable = state.editable
    // The last presence notice the author dismissed. presenceNoticeOf gets it together with the
    // current presence state, and it isn't kept across a configuration change.
    var dismissedPresence by remember { mutableStateOf<PresenceNotice?>(null) }
    // Computed on each composition from the state and the dismissed notice.
    val presence = presenceNoticeOf(state.presence, dismissedPresence)
    // A null status shows no save label.
    val status = saveStatusOf(state.save, state.savedAt)
    // Live wins over everything, then a post without a server id counts as new, and any other post
    // is a draft. A live post shows "live" even with unsaved edits.
    val title = stringResource(
        when {
            state.post?.live == true -> R.string.editor_post_bar_live
            state.serverId == null -> R.string.editor_post_bar_new
            else -> R.string.editor_post_bar_draft
        },
    )
    // The Box lets the snackbar float over the column.
    Box(Modifier.fillMaxSize().background(colors.background)) {
        Column(Modifier.fillMaxSize()) {
            // The Next button is disabled while the post isn't editable. The menu is built from
            // the same state.
            RespawnTopAppBar(
                title = title,
                navigation = TopBarNavigation(RespawnIcons.close, stringResource(R.string.editor_post_close), onBack),
                lined = true,
                actions = {
                    RespawnButton(
                        text = stringResource(R.string.editor_post_next),
                        onClick = onPublish,
                        modifier = Modifier.testTag(POST_EDITOR_NEXT_TAG),
                        size = ButtonSize.Small,
                        enabled = editable,
                    )
                    PostEditorMenuButton(
                        menu = postEditorMenuOf(state),
                        onShowVersions = onHistory,
                        onDelete = onDelete,
                    )
                },
            )
            // Status, offline strip, presence, save banner and delete problem stack here above the
            // body, spaced evenly.
            Column(
                Modifier.fillMaxWidth().padding(horizontal = RespawnSpacing.gutter, vertical = RespawnSpacing.s1),
                verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s2),
            ) {
                if (status != null) {
                    // The label gets retry, recreate and save actions, and it chooses which of
                    // them apply.
                    SaveStatusLabel(status, onRetry = onRetry, onRecreate = onRecreate, onSave = onSave)
                }
                if (offline) EditorOfflineStrip()
                // Dismissing a notice stores it, so the same notice stays hidden.
                presence?.let { PresenceBanner(it, onDismiss = { dismissedPresence = it }) }
                // The rejection banner's action leads to the publish step through onGo.
                SaveBanner(state, onResolve = onResolve, onGo = onPublish)
                // A failed delete offers another attempt or a dismissal that clears the problem.
                deleteProblem?.let { PostDeleteProblemBanner(it, onRetry = onRetryDelete, onDismiss = onDismissDeleteProblem) }
            }
            // The title and kicker are passed as a lambda. The list draws them as its first item,
            // which is why a scroll to item 0 lands on them. The read-only branch draws them above
            // its notice.
            val header: @Composable () -> Unit = {
                PostTitleField(
                    fields = state.content.fields,
                    onChange = onFieldsChange,
                    readOnly = !editable,
                    modifier = Modifier.padding(top = RespawnSpacing.s3),
                )
            }
            // Only an editable body gets the block list. Any other body shows the header with a
            // link to the site's editor.
            when (val opened = state.content.body) {
                is OpenedBody.Editable -> PostBodyList(
                    body = opened,
                    editor = editor,
                    services = services,
                    uploads = uploads,
                    readOnly = !editable,
                    listState = listState,
                    modifier = Modifier.weight(1f),
                    header = header,
                )
                else -> Column(Modifier.weight(1f).padding(horizontal = RespawnSpacing.gutter)) {
                    header()
                    ReadOnlyBody(onOpenOnSite = onOpenOnSite)
                }
            }
            // Tapping below the body opens one more paragraph at its end.
            if (editable && state.content.body is OpenedBody.Editable) {
                // Shown only when both the session and the body are editable. The same condition
                // gates the toolbar below.
                RespawnButton(
                    text = stringResource(R.string.editor_toolbar_add_block),
                    onClick = onAddBlock,
                    modifier = Modifier.padding(horizontal = RespawnSpacing.gutter),
                    variant = ButtonVariant.Text,
                    size = ButtonSize.Small,
                    leadingIcon = RespawnIcons.plus,
                )
            }
            // The toolbar reads the document from the body editor, not from the session state, so
            // it follows edits the session hasn't taken in yet.
            EditorToolbar(
                body = editor,
                document = editor.document,
                editable = editable && state.content.body is OpenedBody.Editable,
                canUndo = state.canUndo,
                canRedo = state.canRedo,
                snackbar = snackbar,
            )
        }
        // The bottom padding lifts the snackbar clear of the toolbar.
        SnackbarHost(snackbar, Modifier.align(Alignment.BottomCenter).padding(bottom = 96.dp))
    }
}

/** What the save state asks of the author: to choose a version on a conflict, or to look again after a rejection. */
@Composable
private fun SaveBanner(state: PostEditorState, onResolve: () -> Unit, onGo: () -> Unit) {
    // Only a version conflict, a state conflict and a rejection show a banner. Every other save
    // state shows nothing here.
    when (state.save) {
        is SaveState.Conflict -> RespawnBanner(
            text = stringResource(R.string.editor_post_conflict_body),
            icon = RespawnIcons.alert,
            title = stringResource(R.string.editor_post_conflict_title),
            tone = StateTone.Warning,
            actions = listOf(StateAction(stringResource(R.string.editor_post_conflict_action), onResolve, ButtonVariant.Text)),
        )
        is SaveState.StateConflict -> {
            // A live post gets its own title and body text for a state conflict. Both variants
            // lead to the same version choice.
            val live = state.post?.live == true
            RespawnBanner(
                text = stringResource(
                    if (live) R.string.editor_post_state_conflict_live_body else R.string.editor_post_state_conflict_body,
                ),
                icon = RespawnIcons.alert,
                title = stringResource(
                    if (live) R.string.editor_post_state_conflict_live_title else R.string.editor_post_state_conflict_title,
                ),
                tone = StateTone.Warning,
                actions = listOf(StateAction(stringResource(R.string.editor_post_conflict_action), onResolve, ButtonVariant.Text)),
            )
        }
        is SaveState.Rejected -> RespawnBanner(
            text = stringResource(R.string.editor_post_rejected_body),
            icon = RespawnIcons.alert,
            title = stringResource(R.string.editor_post_rejected_title),
            tone = StateTone.Danger,
            actions = listOf(StateAction(stringResource(R.string.editor_post_rejected_go), onGo, ButtonVariant.Text)),
        )
        else -> Unit
    }
}

/** The bar and a centred progress while the post opens. */
@Composable
private fun OpeningFrame(onBack: () -> Unit) {
    // The label is read here because stringResource can't be called inside the semantics lambda.
    val opening = stringResource(R.string.editor_post_opening)
    StateFrame(onBack) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            // The indicator carries the opening label as its content description, so screen
            // readers announce it.
            CircularProgressIndicator(
                modifier = Modifier.semantics { contentDescription = opening },
                color = RespawnTheme.colors.primary,
            )
        }
    }
}

/** Why the post did not open, with the [action] that may help. */
@Composable
private fun OpenProblem(onBack: () -> Unit, title: Int, body: String, action: StateAction?) {
    // The title is a resource id, while the body is a ready string, so a failure's own text from
    // failureText can be used.
    StateFrame(onBack) {
        Box(Modifier.fillMaxSize().padding(RespawnSpacing.gutter), contentAlignment = Alignment.Center) {
            EmptyState(
                icon = RespawnIcons.alert,
                title = stringResource(title),
                body = body,
                tone = StateTone.Warning,
                primaryAction = action,
            )
        }
    }
}

/** The editor's bar with a close button over [content], for every state but the open editor. */
@Composable
private fun StateFrame(onBack: () -> Unit, title: String? = null, content: @Composable () -> Unit) {
    Column(Modifier.fillMaxSize().background(RespawnTheme.colors.background)) {
        // A null or blank title falls back to the draft bar title.
        RespawnTopAppBar(
            title = title?.takeIf { it.isNotBlank() } ?: stringResource(R.string.editor_post_bar_draft),
            navigation = TopBarNavigation(RespawnIcons.close, stringResource(R.string.editor_post_close), onBack),
            lined = true,
        )
        // The content fills whatever height the bar leaves.
        Box(Modifier.weight(1f)) { content() }
    }
}
