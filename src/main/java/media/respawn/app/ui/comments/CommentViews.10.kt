package media.respawn.app.ui.comments

import android.widget.Toast
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalResources
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import media.respawn.app.R
import media.respawn.app.ui.components.ButtonSize
import media.respawn.app.ui.components.ButtonVariant
import media.respawn.app.ui.components.RespawnButton
import media.respawn.app.ui.icons.RespawnIcons
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.shared.net.ApiResult

@Composable
private fun VoteFailureToast(failure: ApiResult.Failure?, onShown: () -> Unit) {
    val context = LocalContext.current
    val resources = LocalResources.current
    // Keyed on the failure itself, so each new failure shows one toast and recomposing with the
    // same failure does not repeat it.
    LaunchedEffect(failure) {
        if (failure != null) {
            // The rate-limit text when there is one, the generic vote-failed message otherwise.
            val message = rateLimitText(resources, failure) ?: resources.getString(R.string.comment_vote_failed)
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
            // Lets the caller clear the failure; a later failure equal to the current key would
            // otherwise not restart the effect.
            onShown()
        }
    }
}

/** A "load more replies" button. On a failure it shows a short message and a Retry instead. */
@Composable
fun MoreRepliesItem(
    row: CommentRow.MoreReplies,
    onLoad: () -> Unit,
    onRetry: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Box(
        modifier = modifier.fillMaxWidth().threadIndent(row.indent),
    ) {
        val failure = row.failure
        if (failure != null) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                val message =
                    if (failure is ApiResult.NetworkFailure) {
                        stringResource(R.string.comment_replies_offline)
                    } else {
                        stringResource(R.string.comment_replies_failed)
                    }
                Text(
                    message,
                    modifier = Modifier.weight(1f, fill = false),
                    style = MaterialTheme.typography.bodySmall,
                    color = RespawnTheme.colors.textMuted,
                )
                RespawnButton(
                    stringResource(R.string.action_retry),
                    onClick = onRetry,
                    variant = ButtonVariant.Text,
                    size = ButtonSize.Small,
                    icon = RespawnIcons.refresh,
                )
            }
        } else {
            RespawnButton(
                moreRepliesLabel(row),
                onClick = onLoad,
                variant = ButtonVariant.Text,
                size = ButtonSize.Small,
                icon = RespawnIcons.chevronDown,
                loading = row.loading,
            )
        }
    }
}

@Composable
private fun moreRepliesLabel(replies: CommentRow.MoreReplies): String =
    when {
        // No known count: a plain label without a number.
        replies.remaining == 0 -> stringResource(R.string.comment_more_replies)
        // With nothing shown yet the label reads as "show N replies", and after that as "show N
        // more replies". The remaining count both picks the plural form and fills in the number.
        replies.shown == 0 -> pluralStringResource(
            R.plurals.comment_show_replies,
            replies.remaining,
            replies.remaining,
        )
        else -> pluralStringResource(
            R.plurals.comment_show_more_replies,
            replies.remaining,
            replies.remaining,
        )
    }
