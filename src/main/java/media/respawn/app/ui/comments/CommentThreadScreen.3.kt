package media.respawn.app.ui.comments

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.text.input.clearText
import androidx.compose.foundation.text.input.rememberTextFieldState
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.res.stringResource
import media.respawn.app.R
import media.respawn.app.ui.comments.attachments.rememberAttachmentPicker
import media.respawn.app.ui.components.RespawnConfirmDialog
import media.respawn.app.ui.icons.RespawnIcons
import media.respawn.app.ui.reports.ReportHost
import media.respawn.app.ui.reports.offersReport
import media.respawn.app.ui.reports.rememberReportFlow
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.ugc.UgcRulesContext
import media.respawn.app.ui.ugc.UgcRulesSheet
import media.respawn.shared.api.models.Comment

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
            items = CommentItemActions(
                onOpenAuthor = navigation.onOpenAuthor,
                onOpenWeb = navigation.onOpenWeb,
                parts = CommentPartActions(
                    onVotes = votes::comment,
                    onVote = votes::vote,
                    onReact = votes::react,
                    onDismissFailure = votes::dismissFailure,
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
                    onOffersReport = reporterState::offersReport,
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
            onAttach = pickImages,
            onGifs = { showGifs = true },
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
            threadState = threadState,
            listState = listState,
            actions = threadActions,
            signedIn = signedIn,
            sent = writerState.sent,
        ) {
            ComposerActionsBar(
                writerState = writerState,
                textState = textState,
                focusRequester = focusRequester,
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
            rules = rules,
            context = UgcRulesContext.Comment,
            busy = writerState.busy,
            onOpenWeb = navigation.onOpenWeb,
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
            onKeepTheirs = { writer.resolveConflict(keepMine = false) },
        )
    }
    // Both confirm and cancel clear the target, which is the only way this dialog closes; the
    // comment is deleted only on confirm.
    deleting?.let { target ->
        RespawnConfirmDialog(
            icon = RespawnIcons.trash,
            title = stringResource(R.string.comment_delete_confirm_title),
            body = stringResource(R.string.comment_delete_confirm_body),
            confirmText = stringResource(R.string.comment_delete_confirm_action),
            onConfirm = {
                writer.deleteComment(target)
                deleting = null
            },
            dismissText = stringResource(R.string.action_cancel),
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
                onSelectCategory = gifPicker::selectCategory,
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
