package media.respawn.app.ui.editor.test

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import media.respawn.app.R
import media.respawn.app.ui.components.ButtonVariant
import media.respawn.app.ui.components.RespawnBanner
import media.respawn.app.ui.components.RespawnConfirmDialog
import media.respawn.app.ui.components.StateAction
import media.respawn.app.ui.components.StateTone
import media.respawn.app.ui.editor.common.failureText
import media.respawn.app.ui.icons.RespawnIcons
import media.respawn.shared.authoring.drafts.DraftState
import media.respawn.shared.authoring.drafts.SyncOutcome
import media.respawn.shared.authoring.test.TestEditorState
import media.respawn.shared.net.ApiResult

/**
 * Which items the test editor's overflow menu shows.
 *
 * @param versions Whether the version history item is shown.
 * @param delete Whether the delete item is shown.
 */
data class TestEditorMenu(
    val versions: Boolean,
    val delete: Boolean,
) {
    /**
     * True when at least one item would be shown.
     */
    val any: Boolean get() = versions || delete
}

// Deleting is offered unless the editor is closed or busy submitting or deleting, and only if the
// server's capabilities (when known) allow it.
internal fun testEditorMenuOf(state: TestEditorState): TestEditorMenu {
    // A closed editor offers neither entry, whatever its draft state.
    if (state.closed != null) return TestEditorMenu(false, false)
    val busy = state.draftState == DraftState.Submitting || state.draftState == DraftState.Deleting
    val capabilities = state.capabilities
    // The first flag depends only on serverId being set. Unknown capabilities (null) don't block
    // deleting; being busy always does.
    return TestEditorMenu(state.serverId != null, !busy && (capabilities == null || capabilities.canDelete))
}

internal fun deleteProblemOf(outcome: SyncOutcome): DeleteProblem? = when (outcome) {
    is SyncOutcome.Failed -> DeleteProblem.Unanswered(outcome.failure)
    is SyncOutcome.Stopped ->
        // Only a stop that carries an error counts as a refusal.
        outcome.error?.let { DeleteProblem.Refused(it) }
    // These outcomes are listed instead of an else branch, so a new SyncOutcome won't compile
    // until it is sorted here; none of these leaves a problem to show.
    SyncOutcome.Deleted, SyncOutcome.Missing, is SyncOutcome.Wait, SyncOutcome.Locked,
    SyncOutcome.Superseded, SyncOutcome.Settled, is SyncOutcome.Submitted,
    -> null
}

/**
 * The delete confirmation. Its body differs for a test already on the server and one that exists
 * only on the device.
 */
@Composable
internal fun DeleteTestDialog(
    onServer: Boolean,
    onDelete: () -> Unit,
    onCancel: () -> Unit,
) {
    RespawnConfirmDialog(
        icon = RespawnIcons.trash,
        title = stringResource(R.string.editor_test_delete_title),
        body = stringResource(
            if (onServer) R.string.editor_test_delete_body_server else R.string.editor_test_delete_body_device,
        ),
        confirmLabel = stringResource(R.string.editor_test_delete_confirm),
        onConfirm = onDelete,
        dismissLabel = stringResource(R.string.action_cancel),
        onDismiss = onCancel,
        destructive = true,
    )
}

@Composable
internal fun DeleteProblemBanner(
    problem: DeleteProblem,
    onRetry: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Built once and shared by both banners.
    val dismiss = StateAction(stringResource(R.string.editor_test_dismiss), onDismiss, ButtonVariant.Text)
    // Only an unanswered delete offers a retry; a refusal can only be dismissed. The refusal's
    // error is wrapped in ApiResult.Error so failureText can word it.
    when (problem) {
        is DeleteProblem.Unanswered -> RespawnBanner(
            title = stringResource(R.string.editor_test_delete_unanswered_title),
            text = stringResource(R.string.editor_test_delete_unanswered_body, failureText(problem.failure)),
            icon = RespawnIcons.alert,
            tone = StateTone.Warning,
            actions = listOf(
                StateAction(stringResource(R.string.action_retry), onRetry, ButtonVariant.Text),
                dismiss,
            ),
        )
        is DeleteProblem.Refused -> RespawnBanner(
            title = stringResource(R.string.editor_test_delete_refused_title),
            text = failureText(ApiResult.Error(problem.error)),
            icon = RespawnIcons.alert,
            tone = StateTone.Danger,
            actions = listOf(dismiss),
        )
    }
}
