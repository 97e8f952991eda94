package media.respawn.app.ui.editor.post

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Immutable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import media.respawn.app.R
import media.respawn.app.ui.components.ButtonVariant
import media.respawn.app.ui.components.RespawnConfirmDialog
import media.respawn.app.ui.components.RespawnBanner
import media.respawn.app.ui.components.RespawnDivider
import media.respawn.app.ui.components.RespawnDropdownMenu
import media.respawn.app.ui.components.RespawnIconButton
import media.respawn.app.ui.components.RespawnMenuItem
import media.respawn.app.ui.components.StateAction
import media.respawn.app.ui.components.StateTone
import media.respawn.app.ui.editor.common.failureText
import media.respawn.app.ui.icons.RespawnIcons
import media.respawn.shared.authoring.post.DeleteOutcome
import media.respawn.shared.authoring.post.PostEditorState
import media.respawn.shared.authoring.post.SaveState
import media.respawn.shared.net.ApiError
import media.respawn.shared.net.ApiResult

/**
 * What the post editor's `⋮` menu shows, derived from the editor's phase and
 * its server snapshot.
 */
@Immutable
data class PostEditorMenu(
    /**
     * "Versions" needs history — only a post known to the server has any.
     */
    val versions: Boolean,
    /**
     * "Delete post". Always offered for a draft that exists only on the
     * device; once the post is on the server, only while it is not live and
     * the server's capabilities allow deleting it.
     */
    val delete: Boolean,
)

/**
 * The `⋮` menu's contents, phase by phase. While a save or delete is in
 * flight the menu offers no deletion; in the terminal phases it offers nothing.
 */
fun postEditorMenuOf(state: PostEditorState): PostEditorMenu = when (state.save) {
    /**
     * No else branch, so every SaveState case must be listed here; a new phase has to be sorted
     * into one of these three groups before this compiles.
     */
    SaveState.Untouched,
    SaveState.Saved,
    SaveState.Pending,
    is SaveState.Waiting,
    is SaveState.Offline,
    is SaveState.Conflict,
    is SaveState.StateConflict,
    is SaveState.Rejected,
    SaveState.Gone,
    -> {
        // Copied into a local so the null check smart-casts and `post.live` and
        // `post.capabilities` can be read without `!!`.
        val post = state.post
        // A null serverId means a device-only draft, so delete is always offered and versions
        // never are. A server-known post with no snapshot yet gets no delete.
        PostEditorMenu(
            versions = state.serverId != null,
            delete = state.serverId == null ||
                (post != null && !post.live && post.capabilities.canDelete),
        )
    }

    /**
     * Work is in flight, so delete stays off and a second delete or save cannot be started from
     * the menu; versions stay as in the idle phases.
     */
    SaveState.Submitting,
    SaveState.Deleting,
    SaveState.Applying,
    SaveState.Discarding,
    -> PostEditorMenu(versions = state.serverId != null, delete = false)

    is SaveState.Submitted,
    SaveState.Deleted,
    SaveState.Missing,
    SaveState.Locked,
    -> PostEditorMenu(versions = false, delete = false)
}

/**
 * What is worth saying about a delete that did not go through.
 */
sealed interface PostDeleteProblem {
    data class Unanswered(val failure: ApiResult.Failure) : PostDeleteProblem
    /**
     * Wrapped back into ApiResult.Error at display time so failureText formats it like any other
     * failure.
     */
    data class Refused(val error: ApiError) : PostDeleteProblem
    data object NotAllowed : PostDeleteProblem
}

/**
 * The delete outcome's problem worth a banner, or null when there is none.
 */
fun postDeleteProblemOf(outcome: DeleteOutcome): PostDeleteProblem? = when (outcome) {
    is DeleteOutcome.Failed -> PostDeleteProblem.Unanswered(outcome.failure)
    is DeleteOutcome.Refused -> PostDeleteProblem.Refused(outcome.error)
    DeleteOutcome.NotAllowed -> PostDeleteProblem.NotAllowed
    // These outcomes produce no banner. There is no else branch, so a new DeleteOutcome must be
    // classed here explicitly.
    DeleteOutcome.Deleted,
    DeleteOutcome.Locked,
    DeleteOutcome.Closed,
    -> null
}

/**
 * The top bar's overflow menu: the post's versions and its deletion, as
 * [menu] allows.
 */
@Composable
fun PostEditorMenuButton(
    menu: PostEditorMenu,
    onShowVersions: () -> Unit,
    onDelete: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Remembered across recompositions, and reset to closed when the button leaves composition.
    var menuOpen by remember { mutableStateOf(false) }
    Box(modifier, contentAlignment = Alignment.TopStart) {
        RespawnIconButton(
            icon = RespawnIcons.more,
            contentDescription = stringResource(R.string.editor_post_menu),
            onClick = { menuOpen = true },
        )
        RespawnDropdownMenu(
            expanded = menuOpen,
            onDismissRequest = { menuOpen = false },
        ) {
            if (menu.versions) {
                // No glyph for history; the refresh arrow stands in.
                RespawnMenuItem(
                    text = stringResource(R.string.editor_post_versions),
                    icon = RespawnIcons.refresh,
                    onClick = {
                        menuOpen = false
                        onShowVersions()
                    },
                )
            }
            if (menu.delete) {
                // The divider only separates two items; when delete is the sole entry it has no
                // leading rule.
                if (menu.versions) RespawnDivider()
                // The menu is closed before onDelete runs, so it is not left expanded behind
                // whatever the callback opens.
                RespawnMenuItem(
                    text = stringResource(R.string.editor_post_delete_post),
                    icon = RespawnIcons.trash,
                    destructive = true,
                    onClick = {
                        menuOpen = false
                        onDelete()
                    },
                )
            }
        }
    }
}

/**
 * The destructive confirmation. The body says whether the post is on the
 * server or only on this device.
 */
@Composable
fun DeletePostDialog(
    onServer: Boolean,
    onDelete: () -> Unit,
    onCancel: () -> Unit,
) {
    RespawnConfirmDialog(
        icon = RespawnIcons.trash,
        title = stringResource(R.string.editor_post_delete_title),
        body = stringResource(
            if (onServer) R.string.editor_post_delete_body_server
            else R.string.editor_post_delete_body_device,
        ),
        confirmLabel = stringResource(R.string.editor_post_delete_confirm),
        onConfirm = onDelete,
        dismissLabel = stringResource(R.string.action_cancel),
        onDismiss = onCancel,
        destructive = true,
    )
}

/**
 * Why a delete did not happen, shown as a banner while the editor stays open.
 * Failure messages go through [failureText].
 */
@Composable
fun PostDeleteProblemBanner(
    problem: PostDeleteProblem,
    onRetry: () -> Unit,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Shared by all three banners. Only the unanswered case adds Retry.
    val dismiss = StateAction(stringResource(R.string.editor_post_dismiss), onDismiss, ButtonVariant.Text)
    when (problem) {
        is PostDeleteProblem.Unanswered -> {
            // Warning tone, not Danger: the request got no answer, so Retry is offered.
            RespawnBanner(
                title = stringResource(R.string.editor_post_delete_unanswered_title),
                text = stringResource(
                    R.string.editor_post_delete_unanswered_body,
                    failureText(problem.failure),
                ),
                icon = RespawnIcons.alert,
                tone = StateTone.Warning,
                actions = listOf(
                    StateAction(stringResource(R.string.action_retry), onRetry, ButtonVariant.Text),
                    dismiss,
                ),
                modifier = modifier,
            )
        }

        is PostDeleteProblem.Refused -> RespawnBanner(
            title = stringResource(R.string.editor_post_delete_refused_title),
            text = failureText(ApiResult.Error(problem.error)),
            icon = RespawnIcons.alert,
            tone = StateTone.Danger,
            actions = listOf(dismiss),
            modifier = modifier,
        )

        // Reuses the refused title but has no ApiError to render, so it shows a fixed message.
        PostDeleteProblem.NotAllowed -> RespawnBanner(
            title = stringResource(R.string.editor_post_delete_refused_title),
            text = stringResource(R.string.editor_post_delete_not_allowed),
            icon = RespawnIcons.alert,
            tone = StateTone.Danger,
            actions = listOf(dismiss),
            modifier = modifier,
        )
    }
}
