package media.respawn.app.ui.blocks

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.res.stringResource

import kotlinx.coroutines.launch

import media.respawn.app.R
import media.respawn.app.ui.account.formatCountdown
import media.respawn.app.ui.components.RespawnConfirmDialog
import media.respawn.app.ui.components.RespawnMenuItem
import media.respawn.shared.blocks.BlockFailure
import media.respawn.shared.net.ApiResult

/**
 * Hoists the block flow for a destination that owns it, remembered against the environment and the
 * scope. The sign-in callback is read through updated state, so the flow always calls the latest one.
 */
@Composable
fun rememberBlockFlow(environment: BlocksEnvironment, onSignIn: () -> Unit): BlockFlow {
  val scope = rememberCoroutineScope()
  val currentOnSignIn by rememberUpdatedState(onSignIn)
  // A new environment or scope creates a fresh flow, dropping any pending confirmation or notice
  // held by the old one.
  return remember(environment, scope) { BlockFlow(environment, scope) { currentOnSignIn() } }
}

/**
 * Renders whatever the flow asks for: the confirmation while one is pending, a notice after one
 * resolves.
 */
@Composable
fun BlockHost(flow: BlockFlow, snackbars: SnackbarHostState) {
  flow.confirming?.let { prompt ->
    RespawnConfirmDialog(
      icon = BlockIcons.ban,
      title = stringResource(R.string.block_confirm_title, prompt.username),
      body = stringResource(R.string.block_confirm_body),
      confirmLabel = stringResource(R.string.block_action),
      onConfirm = flow::confirm,
      dismissLabel = stringResource(R.string.action_cancel),
      onDismiss = flow::dismiss,
      destructive = true,
    )
  }

  /*
   * The snackbar is launched in the host's scope so it keeps showing after the notice is marked as
   * shown. The undo action is offered only for a change, which can be reversed; a failure gets a
   * dismiss action instead.
   */
  val notice = flow.notice
  val scope = rememberCoroutineScope()
  notice?.let {
    // Strings are resolved here because stringResource only works in composition, not inside the
    // effect.
    val text = blockNoticeText(it)
    val undoAction = stringResource(R.string.action_undo)
    // Exactly one action is offered: undo for a change, otherwise the dismiss action.
    val undoLabel = if (it is BlockNotice.Changed) undoAction else null
    // Marking the notice shown can drop it from composition, which cancels this effect's own
    // coroutine; the snackbar runs in the host scope so it is not cut short.
    LaunchedEffect(it) {
      flow.noticeShown()
      scope.launch {
        val result =
          snackbars.showSnackbar(
            message = text,
            actionLabel = undoLabel,
            withDismissAction = undoLabel == null,
            duration = SnackbarDuration.Short,
          )
        // The check on `it` is repeated because only a Changed notice can be undone, and it hands
        // undo the exact notice that was shown.
        if (result == SnackbarResult.ActionPerformed && it is BlockNotice.Changed) flow.undo(it)
      }
    }
  }
}

/** A menu row with the block icon. */
@Composable
fun BlockMenuItem(text: String, onClick: () -> Unit) {
  RespawnMenuItem(text = text, onClick = onClick, icon = BlockIcons.ban, destructive = true)
}

/**
 * Only an unblock names the user. `wanted` chooses between block and unblock wording for generic
 * failures.
 */
@Composable
fun blockNoticeText(notice: BlockNotice): String =
  when (notice) {
    is BlockNotice.Changed ->
      if (notice.blocked) {
        stringResource(R.string.block_done)
      } else {
        stringResource(R.string.unblock_done, notice.subject.name)
      }
    is BlockNotice.Failed -> blockFailureText(notice.failure, notice.wanted)
  }

@Composable
private fun blockFailureText(failure: BlockFailure, wanted: Boolean): String =
  when (failure) {
    BlockFailure.Self -> stringResource(R.string.block_failed_self)
    is BlockFailure.RateLimited -> {
      val seconds = failure.retryAfterSeconds
      // A missing, zero or negative retry delay gets the text without a countdown instead of
      // showing nothing to wait for.
      if (seconds != null && seconds > 0) {
        stringResource(R.string.block_failed_rate_limited, formatCountdown(seconds))
      } else {
        stringResource(R.string.block_failed_rate_limited_later)
      }
    }
    BlockFailure.UserGone -> stringResource(R.string.block_failed_gone)
    // A failure that needs a session is routed to sign-in and never becomes a notice.
    BlockFailure.SignInRequired -> error("A block that needs a session leads to sign-in, not to a notice")
    // Generic failures name the action that was attempted, chosen by `wanted`.
    is BlockFailure.Failed ->
      when (val cause = failure.failure) {
        is ApiResult.NetworkFailure -> stringResource(R.string.block_failed_network)
        is ApiResult.Error ->
          failedText(wanted, stringResource(R.string.error_code, cause.error.status))
        is ApiResult.ProtocolViolation ->
          failedText(wanted, stringResource(R.string.error_code_protocol, cause.status))
      }
  }

/** The catch-all that still mentions the action it was attempting. */
@Composable
private fun failedText(wanted: Boolean, code: String): String =
  stringResource(
    if (wanted) R.string.block_failed else R.string.unblock_failed,
    code,
  )
