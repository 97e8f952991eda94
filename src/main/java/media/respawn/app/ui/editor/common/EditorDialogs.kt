/*
 * Builds two editor confirmation dialogs on RespawnConfirmDialog, choosing the icon and body text
 * from the caller's state. Neither dialog acts on the user's choice itself; it only calls back, so
 * navigation and sign-out stay with the caller.
 */
package media.respawn.app.ui.editor.common

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource

import media.respawn.app.R
import media.respawn.app.ui.components.RespawnConfirmDialog
import media.respawn.app.ui.icons.RespawnIcons

/** Confirmation shown when leaving the editor. */
@Composable
fun ExitEditorDialog(prompt: ExitPrompt, onStay: () -> Unit, onLeave: () -> Unit) {
  RespawnConfirmDialog(
    icon = if (prompt == ExitPrompt.Unsent) RespawnIcons.smartphone else RespawnIcons.alert,
    title = stringResource(R.string.editor_exit_title),
    body = stringResource(
      when (prompt) {
        ExitPrompt.Uploading -> R.string.editor_exit_uploading
        ExitPrompt.Unsent -> R.string.editor_exit_unsent
        ExitPrompt.Conflict -> R.string.editor_exit_conflict
        ExitPrompt.Rejected -> R.string.editor_exit_rejected
        ExitPrompt.Gone -> R.string.editor_exit_gone
        ExitPrompt.Unsaved -> R.string.editor_exit_unsaved
      },
    ),
    confirmLabel = stringResource(R.string.editor_exit_leave),
    onConfirm = onLeave,
    dismissLabel = stringResource(R.string.editor_exit_stay),
    onDismiss = onStay,
    destructive = prompt == ExitPrompt.Uploading,
  )
}

/** Warning shown before signing out with drafts that have unsent edits. */
@Composable
fun UnsentEditsSignOutDialog(
  unsentTitles: List<String>,
  onCancel: () -> Unit,
  onSignOut: () -> Unit,
) {
  // An empty list throws IllegalArgumentException, so show this only when at least one draft has
  // unsent edits.
  require(unsentTitles.isNotEmpty()) { "The warning is for drafts with unsent edits" }
  // With the empty case ruled out, null here means two or more titles. For example, three titles
  // select the plural text, with 3 passed as both quantity and format argument.
  val title = unsentTitles.singleOrNull()
  val message = when {
    title == null -> pluralStringResource(
      R.plurals.editor_sign_out_many,
      unsentTitles.size,
      unsentTitles.size,
    )
    // A lone blank title such as "  " gets the untitled wording instead of an empty name.
    title.isBlank() -> stringResource(R.string.editor_sign_out_untitled)
    else -> stringResource(R.string.editor_sign_out_one, title)
  }
  RespawnConfirmDialog(
    icon = RespawnIcons.logOut,
    title = stringResource(R.string.editor_sign_out_title),
    body = message,
    confirmLabel = stringResource(R.string.editor_sign_out_confirm),
    onConfirm = onSignOut,
    dismissLabel = stringResource(R.string.action_cancel),
    onDismiss = onCancel,
    destructive = true,
  )
}
