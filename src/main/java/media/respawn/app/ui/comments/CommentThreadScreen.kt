package media.respawn.app.ui.comments

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.input.TextFieldState
import androidx.compose.foundation.text.input.clearText
import androidx.compose.foundation.text.input.rememberTextFieldState
import androidx.compose.foundation.text.input.setTextAndPlaceCursorAtEnd
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.layoutBounds
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.flow.first
import media.respawn.app.R
import media.respawn.app.ui.comments.attachments.rememberAttachmentPicker
import media.respawn.app.ui.components.CommentSkeleton
import media.respawn.app.ui.components.EmptyState
import media.respawn.app.ui.components.RespawnConfirmDialog
import media.respawn.app.ui.components.RespawnDropdownChip
import media.respawn.app.ui.components.RespawnDropdownMenu
import media.respawn.app.ui.components.RespawnMenuItem
import media.respawn.app.ui.components.RespawnTopAppBar
import media.respawn.app.ui.components.SkeletonContainer
import media.respawn.app.ui.components.StateTone
import media.respawn.app.ui.components.TopBarNavigation
import media.respawn.app.ui.games.GameIcons
import media.respawn.app.ui.icons.RespawnIcons
import media.respawn.app.ui.reports.ReportHost
import media.respawn.app.ui.reports.offersReport
import media.respawn.app.ui.reports.rememberReportFlow
import media.respawn.app.ui.search.LoadMoreNearEnd
import media.respawn.app.ui.search.MoreFooter
import media.respawn.app.ui.taxonomy.LoadFailedState
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.app.ui.ugc.UgcRulesContext
import media.respawn.app.ui.ugc.UgcRulesSheet
import media.respawn.app.ui.video.VideoHost
import media.respawn.app.ui.video.rememberVideoHost
import media.respawn.app.ui.video.videoPlaying
import media.respawn.shared.api.models.Comment
import media.respawn.shared.api.models.GifSticker
import media.respawn.shared.comments.CommentSort
import media.respawn.shared.comments.CommentThreadState
import media.respawn.shared.comments.CommentWriter
import media.respawn.shared.comments.CommentWriterState
import media.respawn.shared.comments.CommentsTarget
import media.respawn.shared.comments.WriteMode
import media.respawn.shared.net.ApiErrorCode
import media.respawn.shared.net.ApiResult
import media.respawn.shared.paging.PagedListStage

/** Test tag of the comment thread. */
const val COMMENT_THREAD_TAG = "comment-thread"

private const val HIGHLIGHT_CONTEXT = 0.25f

/** Placeholder rows shown while the thread loads. */
private const val SKELETON_ROWS = 4

/**
 * The thread for one comment id: looks the id up and opens the found target's thread, hands
 * off-app comments to the web, and offers a retry when the lookup fails.
 */
@Composable
fun CommentScreen(id: String, environment: CommentsEnvironment, navigation: CommentsNavigation) {
    // A new lookup is made only when the environment or id changes.
    val lookup = remember(environment, id) { environment.comments.get(id) }
    val anew = rememberOpenedAnew()
    // Runs once per lookup: a fresh open looks the id up again, otherwise the lookup only starts.
    LaunchedEffect(lookup) { if (anew) lookup.lookUpAnew() else lookup.start() }
    when (val current = lookup.state.collectAsState().value) {
        CommentLookupState.Locating -> LookupPane(navigation.onBack) {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
        }
        is CommentLookupState.Found -> {
            val hub = current.holder
            // Keyed on the holder, so the thread starts once per found target rather than on every
            // recomposition; a new holder starts its own thread.
            LaunchedEffect(hub) { current.thread.start() }
            ThreadPane(current.holder, current.title, environment, navigation)
        }
        // Off the app the web shows it. Mark the hand-off consumed before opening, so a
        // re-render cannot open it twice.
        is CommentLookupState.OffApp -> {
            // Saveable, so the consumed flag survives activity recreation and the web page is not
            // opened again after restore.
            val handled = rememberSaveable { mutableStateOf(false) }
            LaunchedEffect(current.url) {
                if (!handled.value) {
                    handled.value = true
                    navigation.onOpenWeb(current.url)
                    navigation.onBack()
                }
            }
            LookupPane(navigation.onBack) {
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
            }
        }
        is CommentLookupState.Failed -> LookupPane(navigation.onBack) {
            // Remembered per lookup, so the retry callback keeps one reference across
            // recompositions.
            CommentFailed(current.failure, remember(lookup) { lookup::lookUpAnew })
        }
    }
}

/**
 * Shows the thread of [target] under [title]. On a fresh open the thread reloads, otherwise
 * it starts.
 */
@Composable
fun CommentThreadScreen(
    target: CommentsTarget,
    title: String,
    environment: CommentsEnvironment,
    navigation: CommentsNavigation,
) {
    val holder = remember(environment, target) { environment.threads.get(target) }
    val anew = rememberOpenedAnew()
    // Runs once per holder: a fresh open reloads the thread, otherwise it only starts.
    LaunchedEffect(holder) { if (anew) holder.thread.reload() else holder.thread.start() }
    ThreadPane(holder, title, environment, navigation)
}

// Helper that keeps a saved flag, reads it once to decide whether
// the thread counts as opened anew, and then marks the flag as set after composition.

@Composable
private fun rememberOpenedAnew(): Boolean {
    val hasOpened: MutableState<Boolean> = rememberSaveable { mutableStateOf(false) }
    // Captured once, so recompositions after the flag flips still return the first answer.
    val isOpenedAnew = remember { !hasOpened.value }
    // Runs only after composition commits; a restored saved true makes this false.
    SideEffect { hasOpened.value = true }
    return isOpenedAnew
}

/**
 * Lays out the comment thread with its composer, and hosts the report, rules, edit-conflict,
 * delete-confirm and GIF picker sheets.
 */
@Composable
private fun ThreadPane(
    holder: CommentThreadHolder,
    title: String,
    environment: CommentsEnvironment,
    navigation: CommentsNavigation,
) {
    val thread = holder.thread
    val writer = holder.writer
    val threadState by thread.state.collectAsState()
    val writerState by writer.state.collectAsState()
    val signedIn by environment.signedIn.collectAsState()
    // Keyed on the sort, so changing the order starts a fresh list scrolled to the top, while a
    // rotation with the same sort restores the saved position.
    val listState = rememberSaveable(threadState.sort, saver = LazyListState.Saver) { LazyListState() }
    val textState = rememberTextFieldState()
    val focusRequester = remember { FocusRequester() }
    var deleting by remember { mutableStateOf<Comment?>(null) }
    var showGifs by rememberSaveable { mutableStateOf(false) }
    ComposerText(writerState, textState)
    // Remembered per writer so the attachment picker gets the same callback across recompositions.
    val pickMedia = remember(writer) { writer::attach }
    val pickImages = rememberAttachmentPicker(pickMedia)
    val votes = environment.votes
    val reportFlow = rememberReportFlow(environment.reports, navigation.onSignIn)
    val reporterState by environment.reports.reporter.collectAsState()
    val snackbar = remember { SnackbarHostState() }
    // Keyed on reporterState because onOffersReport binds that value's method when built; a new
    // reporter state has to rebuild the actions, or the menu keeps asking the old one.
    val threadActions = remember(thread, writer, votes, navigation, reportFlow, reporterState) {
        CommentThreadActions(
            onBack = navigation.onBack,
            onSort = { sort -> thread.changeSort(sort) },
            onLoadMore = thread::loadMore,
            onLoadReplies = thread::loadReplies,
            onRetry = thread::retry,
            item = CommentItemActions(
                onOpenAuthor = navigation.onOpenAuthor,
                onOpenAttachment = navigation.onOpenWeb,
                part = CommentPartActions(
                    votes = votes::comment,
                    onVote = votes::vote,
                    onReact = votes::react,
                    onFailureShown = votes::dismissFailure,
                    onReply = { id ->
                        writer.replyTo(id)
                        focusRequester.requestFocus()
                    },
                    onEdit = { id ->
                        writer.startEdit(id)
                        focusRequester.requestFocus()
                    },
                    onDelete = { item -> deleting = item },
                    onSignIn = navigation.onSignIn,
                    offersReport = { ownerId -> reporterState.offersReport(ownerId) },
                    onReport = { request -> reportFlow.start(request) },
                    onBlock = reportFlow.blocking::block,
                ),
            ),
        )
    }
    // onSend reads textState when tapped, so it sends the current text rather than the text at the
    // time the actions were built.
    val composerActions = remember(writer, navigation) {
        ComposerActions(
            onSend = { writer.send(textState.text.toString()) },
            onCancelReply = writer::cancelReply,
            onCancelEdit = {
                writer.cancelEdit()
                textState.clearText()
            },
            // The composer owns the platform picker; picked media goes to the writer.
            onPickMedia = pickImages,
            onPickGif = { showGifs = true },
            onRemoveAttachment = writer::removeAttachment,
            onDropEditedAttachment = writer::dropEditedAttachment,
            onDismissFailure = writer::dismissFailure,
            onDiscardUnsent = {
                writer.discardUnsent()
                textState.clearText()
            },
            onDismissUnsentLost = writer::dismissUnsentLost,
            onSignIn = navigation.onSignIn,
        )
    }
    Box(Modifier.fillMaxSize()) {
        CommentThreadContent(
            title = title,
            state = threadState,
            listState = listState,
            actions = threadActions,
            signedIn = signedIn,
            sent = writerState.sent,
        ) {
            CommentComposer(
                state = writerState,
                text = textState,
                field = focusRequester,
                actions = composerActions,
                signedIn = signedIn,
            )
        }
        // Drawn after the content in the same Box, so snackbars sit above the thread and composer.
        SnackbarHost(
            hostState = snackbar,
            // Pin to the bottom edge, clear of the keyboard and system bars.
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .windowInsetsPadding(WindowInsets.safeDrawing.only(WindowInsetsSides.Bottom))
                .padding(horizontal = RespawnSpacing.gutter, vertical = RespawnSpacing.s3),
            snackbar = { data -> Snackbar(data) },
        )
    }
    // Report results are shown through the same snackbar host as the thread.
    ReportHost(reportFlow, snackbar)
    // The sheet shows for as long as the writer exposes rules; busy comes from the writer so
    // accepting can show progress.
    writerState.rules?.let { rules ->
        UgcRulesSheet(
            status = rules,
            context = UgcRulesContext.Comment,
            busy = writerState.busy,
            onRead = navigation.onOpenWeb,
            onAccept = writer::acceptRules,
            onDismiss = writer::dismissRules,
        )
    }
    // Offers no dismiss path, so it stays up until the writer resolves the conflict one way or the
    // other.
    writerState.conflict?.let { conflict ->
        ConflictDialog(
            conflict = conflict,
            onKeepMine = { writer.resolveConflict(keepMine = true) },
            onTakeTheirs = { writer.resolveConflict(keepMine = false) },
        )
    }
    // Both confirm and cancel clear the target, which is the only way this dialog closes; the
    // comment is deleted only on confirm.
    deleting?.let { target ->
        RespawnConfirmDialog(
            icon = RespawnIcons.trash,
            title = stringResource(R.string.comment_delete_confirm_title),
            body = stringResource(R.string.comment_delete_confirm_body),
            confirmLabel = stringResource(R.string.comment_delete_confirm_action),
            onConfirm = {
                writer.delete(target)
                deleting = null
            },
            dismissLabel = stringResource(R.string.action_cancel),
            onDismiss = { deleting = null },
            destructive = true,
        )
    }
    // The picker's state is collected only while the sheet is shown, and start runs each time the
    // sheet opens, since the effect leaves composition when showGifs turns false.
    if (showGifs) {
        val gifPicker = environment.gifs
        LaunchedEffect(gifPicker) { gifPicker.start() }
        val gifState by gifPicker.state.collectAsState()
        // Picking a GIF attaches it and closes the sheet in one step, so only one GIF goes in per
        // opening.
        val gifActions = remember(gifPicker, writer) {
            GifPickerActions(
                onSearch = gifPicker::search,
                onCategory = gifPicker::selectCategory,
                onLoadMore = gifPicker::loadMore,
                onRetry = gifPicker::retry,
                onPick = { gif ->
                    writer.attachGif(gif)
                    showGifs = false
                },
            )
        }
        GifPickerSheet(
            state = gifState,
            actions = gifActions,
            onDismiss = { showGifs = false },
        )
    }
}

private fun setPaneFlag(
    state: MutableState<Boolean>,
    value: Boolean,
) {
    state.value = value
}

private fun paneFlag(state: MutableState<Boolean>): Boolean = state.value

private fun paneComment(state: MutableState<Comment?>): Comment? = state.value

private fun sendText(writer: CommentWriter, state: TextFieldState) {
    // The field is not cleared here; ComposerText clears it once the writer's finished count
    // changes.
    writer.send(state.text.toString())
}

@Composable
private fun ThreadComposer(
    text: TextFieldState,
    actions: ComposerActions,
    focusRequester: FocusRequester,
    writing: State<CommentWriterState>,
    active: State<Boolean>,
) {
    CommentComposer(writing.value, text, active.value, actions, focusRequester)
}

private fun deleteComment(
    writer: CommentWriter,
    comment: Comment,
    selected: MutableState<Comment?>,
) {
    // Selection is cleared before the delete is issued, so the pane stops referring to the comment
    // being removed.
    selected.value = null
    writer.delete(comment)
}

private fun attachGif(
    writer: CommentWriter,
    picking: MutableState<Boolean>,
    gif: GifSticker,
) {
    // The picker is closed before the gif is attached.
    picking.value = false
    writer.attachGif(gif)
}

@Composable
private fun ComposerText(
    state: CommentWriterState,
    text: TextFieldState,
) {
    // Clears the field each time the writer reports another finished send.
    var seenFinished by rememberSaveable { mutableLongStateOf(state.finished) }
    LaunchedEffect(state.finished) {
        // The saved counter starts at the current value, so neither the first composition nor a
        // restore after recreation clears the field; only a later change in the finished count
        // does.
        if (state.finished != seenFinished) {
            seenFinished = state.finished
            text.clearText()
        }
    }
    // Pre-fills the field when a different comment is opened for editing.
    val editTarget = (state.mode as? WriteMode.Edit)?.comment
    var seenEditTarget by rememberSaveable { mutableStateOf<String?>(null) }
    LaunchedEffect(editTarget?.id) {
        if (editTarget != null && editTarget.id != seenEditTarget) {
            text.setTextAndPlaceCursorAtEnd(editTarget.content)
        }
        // Recorded even when the target is null, so leaving edit mode and reopening the same
        // comment pre-fills it again, while a restore during the same edit keeps the typed text.
        seenEditTarget = editTarget?.id
    }
    // Restores an unsent draft into the composer, only while the field is
    // empty so text the user has typed is never overwritten.
    val lockedDraft = state.unsent
    // Keyed on the draft key, so each draft is offered once; a recomposition with the same key
    // does not try again.
    LaunchedEffect(lockedDraft?.key) {
        if (lockedDraft != null && text.text.isEmpty()) {
            text.setTextAndPlaceCursorAtEnd(lockedDraft.draft.content)
        }
    }
}

@Composable
private fun LookupPane(
    onBack: () -> Unit,
    content: @Composable () -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(RespawnTheme.colors.background),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        RespawnTopAppBar(
            title = stringResource(R.string.comments_title),
            navigation = TopBarNavigation(
                icon = RespawnIcons.arrowLeft,
                contentDescription = stringResource(R.string.action_back),
                onClick = onBack,
            ),
        )
        content()
    }
}

/**
 * The comment thread, stateless. It flattens the branches into rows, shows a failure, an
 * empty thread, a skeleton or the list, and puts [composer] below it. Every tap goes out
 * through [actions].
 */
@Composable
fun CommentThreadContent(
    title: String,
    state: CommentThreadState,
    listState: LazyListState,
    actions: CommentThreadActions,
    signedIn: Boolean,
    sent: String?,
    composer: @Composable () -> Unit,
) {
    // Rows are rebuilt only when the branches or the highlighted comment change.
    val rows = remember(state.branches, state.highlighted) { commentRows(state.branches, state.highlighted) }
    val total = state.total
    // Only a failure of the first page counts as the thread failing to load.
    val failure = state.failure?.takeIf { it.stage == PagedListStage.First }?.failure

    // Scroll to a comment the user has just sent.
    ScrollToSent(listState, rows, sent)

    Column(Modifier.fillMaxSize().background(RespawnTheme.colors.background)) {
        // The comment count from the API when it is known, a plain title otherwise.
        RespawnTopAppBar(
            title =
                total?.let { pluralStringResource(R.plurals.post_comments, it, it) }
                    ?: stringResource(R.string.comments_title),
            subtitle = title,
            navigation = TopBarNavigation(RespawnIcons.arrowLeft, stringResource(R.string.action_back), actions.onBack),
        )

        Column(Modifier.weight(1f)) {
            when {
                // Failure is checked before endReached, so an empty list that failed to load shows
                // the error rather than the empty thread.
                rows.isEmpty() && failure != null -> ThreadFailed(failure, actions.onRetry)
                // The thread came back with nothing in it: a genuine empty thread, which is
                // a different thing to one that failed to load.
                rows.isEmpty() && state.endReached ->
                    EmptyState(
                        icon = RespawnIcons.message,
                        title = stringResource(R.string.comments_empty),
                        body = stringResource(R.string.comments_empty_body),
                        modifier = Modifier.padding(horizontal = RespawnSpacing.gutter),
                    )
                // Nothing to show yet, so the thread is still arriving.
                rows.isEmpty() -> {
                    // The sort bar is shown above the skeleton as well as above the list.
                    SortBar(state.sort, actions.onSort)
                    ThreadSkeleton()
                }
                else -> {
                    SortBar(state.sort, actions.onSort)
                    // Once any rows exist, a failure on a later page leaves the list in place.
                    ThreadList(rows, state, listState, signedIn, actions)
                }
            }
        }

        // The composer is hidden only when there is nothing to show and the thread is gone.
        val fatal = rows.isEmpty() && failure != null && failure.isGone()
        // The composer stays for loading, empty and retryable failures.
        if (!fatal) composer()
    }
}

/**
 * Scroll to the comment that was just sent, once. The id last scrolled to is saved, so the
 * same comment is not scrolled to again.
 */
@Composable
private fun ScrollToSent(
    listState: LazyListState,
    rows: List<CommentRow>,
    sent: String?,
) {
    // rememberSaveable keeps the id across the process being dropped.
    var scrolledTo by rememberSaveable { mutableStateOf(sent) }

    // The effect is keyed on the index alone, so it reruns only when the target row moves.
    val index =
        sent.takeIf { it != null && it != scrolledTo }
            ?.let { id -> rows.indexOfFirst { it.key == "comment:$id" } } ?: -1
    // A row that has not arrived yet gives -1, so the effect runs again once it is in the list and
    // the index changes.
    LaunchedEffect(index) {
        // scrolledTo starts as the first sent value, so an id present at first composition never
        // scrolls.
        if (index < 0) return@LaunchedEffect
        listState.animateScrollToItem(index)
        // This is set only after the scroll completes. If the index changes mid-scroll, the effect
        // is cancelled before this line and the new index is tried.
        scrolledTo = sent
    }
}

// An empty icon used on menu rows that are not selected, so every row's
// title lines up with the checked one.
private val NoIcon: ImageVector by lazy {
    // A 24dp box with no paths draws nothing but still fills the leading-icon slot, which is what
    // keeps unselected labels in line with the checked one.
    ImageVector.Builder("None", 24.dp, 24.dp, 24f, 24f).build()
}

@Composable
private fun SortBar(
    sort: CommentSort,
    onSort: (CommentSort) -> Unit,
) {
    // Open state survives recomposition but resets to closed whenever SortBar leaves the
    // composition.
    var menuOpen by remember { mutableStateOf(false) }
    val text = stringResource(sortLabel(sort))
    // The chip is announced with the full sort label instead of its children.
    val label = stringResource(R.string.comments_sort, text)
    Column(
        modifier = Modifier.fillMaxWidth().background(RespawnTheme.colors.background),
    ) {
        Row(
            modifier = Modifier.padding(horizontal = RespawnSpacing.gutter, vertical = RespawnSpacing.s1),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box {
                RespawnDropdownChip(
                    text,
                    { menuOpen = true },
                    Modifier.semantics { contentDescription = label },
                    true,
                    GameIcons.sort,
                )
                RespawnDropdownMenu(expanded = menuOpen, onDismissRequest = { menuOpen = false }) {
                    // The selected order carries a checkmark; unselected
                    // rows use the empty NoIcon to keep the labels aligned.
                    CommentSort.entries.forEach { s ->
                        RespawnMenuItem(
                            text = stringResource(sortLabel(s)),
                            onClick = { menuOpen = false; onSort(s) },
                            icon = if (s == sort) RespawnIcons.check else NoIcon,
                        )
                    }
                }
            }
        }
        HorizontalDivider(thickness = 1.dp, color = RespawnTheme.colors.divider)
    }
}

/**
 * As an expression this when must cover every CommentSort, so a new sort order will not compile
 * until it is given a label here.
 */
private fun sortLabel(sort: CommentSort): Int = when (sort) {
    CommentSort.New -> R.string.comments_sort_new
    CommentSort.Popular -> R.string.comments_sort_popular
}

@Composable
internal fun ThreadSkeleton() {
    SkeletonContainer(
        contentDescription = stringResource(R.string.comments_loading),
        modifier = Modifier.padding(horizontal = RespawnSpacing.gutter, vertical = RespawnSpacing.s3),
    ) {
        // Five placeholder rows fill the thread area while it loads.
        repeat(5) {
            CommentSkeleton(Modifier.padding(bottom = 10.dp))
        }
    }
}

/** Load failure with a Retry; a NOT_FOUND/GONE error gets the "gone" copy instead. */
@Composable
private fun ThreadFailed(failure: ApiResult.Failure, onRetry: () -> Unit) {
    FailurePane {
        // Only an ApiResult.Error whose code is NOT_FOUND or GONE counts as gone; every other
        // Failure, including any non-Error kind, takes the retry path below.
        if (failure.isGone()) {
            // This branch never uses onRetry, so a gone thread shows no Retry action.
            EmptyState(
                icon = RespawnIcons.message,
                title = stringResource(R.string.comments_target_gone),
                Modifier,
                body = stringResource(R.string.comments_target_gone_body),
                StateTone.Neutral,
                null,
                null,
                null,
                true,
            )
        } else {
            LoadFailedState(stringResource(R.string.comments_failed), failure, onRetry)
        }
    }
}

/**
 * Same shape as ThreadFailed but with the single-comment strings; keep the two in step when
 * changing the gone test or layout.
 */
@Composable
private fun CommentFailed(failure: ApiResult.Failure, onRetry: () -> Unit) {
    FailurePane {
        if (failure.isGone()) {
            EmptyState(
                icon = RespawnIcons.message,
                title = stringResource(R.string.comment_not_found),
                Modifier,
                body = stringResource(R.string.comment_not_found_body),
                StateTone.Neutral,
                null,
                null,
                null,
                true,
            )
        } else {
            LoadFailedState(stringResource(R.string.comment_failed), failure, onRetry)
        }
    }
}

@Composable
private fun FailurePane(content: @Composable () -> Unit) {
    // The pane fills the screen and scrolls, so tall failure copy stays reachable instead of being
    // clipped.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = RespawnSpacing.gutter, vertical = 0.dp),
        contentAlignment = Alignment.Center,
    ) {
        content()
    }
}

/** NOT_FOUND/GONE → the "gone" treatment; anything else is a genuine load failure. */
private fun ApiResult.Failure.isGone(): Boolean =
    this is ApiResult.Error &&
        (error.code == ApiErrorCode.NOT_FOUND || error.code == ApiErrorCode.GONE)

/**
 * The thread column: loads more near the end, scrolls to a highlighted comment once, and hosts
 * the video currently playing in the list.
 */
@Composable
private fun ThreadList(
    rows: List<CommentRow>,
    state: CommentThreadState,
    listState: LazyListState,
    signedIn: Boolean,
    actions: CommentThreadActions,
) {
    LoadMoreNearEnd(
        listState = listState,
        revision = state.revision,
        canLoadMore = state.canLoadMore,
        onLoadMore = actions.onLoadMore,
    )
    ScrollToHighlighted(listState, rows)
    val host = rememberVideoHost(1)
    val playing = host.playing
    LazyColumn(
        modifier =
            Modifier
                .fillMaxSize()
                .layoutBounds(host.viewport)
                .testTag("comment-thread")
                .semantics {
                    // When nothing is playing, no property is set.
                    if (playing != null) {
                        videoPlaying = playing
                    }
                },
        state = listState,
        contentPadding = PaddingValues(bottom = RespawnSpacing.s6),
    ) {
        // Keys keep each row's state with its comment as pages are added. A row key must never be
        // "footer", because duplicate keys make LazyColumn throw.
        itemsIndexed(rows, key = { _, row -> row.key }) { index, row ->
            ThreadListRow(
                index = index,
                row = row,
                host = host,
                signedIn = signedIn,
                actions = actions,
            )
        }
        item(key = "footer", contentType = "footer") {
            MoreFooter(
                loading = state.loading !=
                    null,
                failure = state.failure?.failure,
                onRetry = actions.onRetry,
            )
        }
    }
}

/**
 * Scrolls once to the highlighted comment, leaving about a quarter of the viewport above it.
 * One-shot via [done], which survives recreation, so later paging or scrolling never moves it again.
 */
@Composable
private fun ScrollToHighlighted(
    listState: LazyListState,
    rows: List<CommentRow>,
) {
    // Only the first highlighted row counts.
    val highlight = rows.indexOfFirst { it is CommentRow.Item && it.highlighted }
    var done by rememberSaveable { mutableStateOf(false) }
    LaunchedEffect(highlight) {
        // Because done is saveable, the list is not scrolled again after recreation. An index of
        // -1 means no row is highlighted.
        if (done || highlight < 0) return@LaunchedEffect
        // Wait until the list has laid out the highlighted row.
        snapshotFlow { listState.layoutInfo.totalItemsCount }.first { it > highlight }
        listState.scrollToItem(highlight)
        // Takes the highlight's offset after the jump rather than assuming zero, because near the
        // end of the list the jump may stop short.
        val offset = listState.layoutInfo.visibleItemsInfo.first { it.index == highlight }.offset
        // Move the highlight down from the top edge by a fraction of the viewport height.
        listState.scrollBy(offset - listState.layoutInfo.viewportSize.height * THREAD_CONTEXT_FRACTION)
        // Set only after both scrolls finish, so an effect cancelled by a new highlight index
        // tries again.
        done = true
    }
}

/** Share of the viewport left above a highlighted comment after scrolling to it. */
private const val THREAD_CONTEXT_FRACTION: Float = 0.25f

/**
 * One row of the thread list: a comment, or the "more replies" row under its parent. Top-level
 * rows (indent 0) get top spacing, except the first row; reply rows never do, and the rule holds
 * for both row kinds.
 */
@Composable
private fun ThreadListRow(
    index: Int,
    row: CommentRow,
    host: VideoHost,
    signedIn: Boolean,
    actions: CommentThreadActions,
) {
    val modifier = Modifier.padding(top = if (row.indent == 0 && index > 0) RespawnSpacing.s3 else 0.dp)
    when (row) {
        is CommentRow.Item -> CommentItem(
            row = row,
            signedIn = signedIn,
            actions = actions.item,
            videos = host,
            modifier = modifier,
        )

        is CommentRow.MoreReplies -> MoreRepliesItem(
            row = row,
            onLoad = { actions.onLoadReplies(row.parentId) },
            onRetry = actions.onRetry,
            modifier = modifier,
        )
    }
}
