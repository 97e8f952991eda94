package media.respawn.app.ui.comments

import android.content.res.Resources
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import media.respawn.app.R
import media.respawn.app.ui.account.formatCountdown
import media.respawn.app.ui.components.ButtonSize
import media.respawn.app.ui.components.ButtonVariant
import media.respawn.app.ui.components.RespawnButton
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.shared.comments.AttachmentState
import media.respawn.shared.comments.EditConflict
import media.respawn.shared.comments.WriteFailure
import media.respawn.shared.comments.WriteOperation
import media.respawn.shared.net.ApiErrorCode
import media.respawn.shared.net.ApiResult
import media.respawn.shared.upload.UploadCheck

@Composable
private fun GifButton(onClick: () -> Unit, enabled: Boolean) {
    val colors = RespawnTheme.colors
    val label = stringResource(R.string.comment_attach_gif)
    // The border and the text share this colour, so a disabled button dims as a whole.
    val contentColor = if (enabled) colors.textSecondary else colors.textMuted
    Box(
        modifier = Modifier
            .size(48.dp)
            .clip(RoundedCornerShape(50))
            .clickable(
                enabled = enabled,
                onClickLabel = label,
                role = Role.Button,
                onClick = onClick,
            )
            .semantics { contentDescription = label },
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = stringResource(R.string.comment_gif_button),
            modifier = Modifier
                .border(1.5.dp, contentColor, RoundedCornerShape(4.dp))
                .padding(horizontal = 3.dp, vertical = 1.dp),
            color = contentColor,
            fontSize = 12.sp,
            fontWeight = FontWeight.W700,
        )
    }
}

/** The countdown text when [failure] is a rate limit, `null` otherwise; shared by writes and uploads. */
fun rateLimitText(resources: Resources, failure: ApiResult.Failure): String? {
    // Only an ApiResult.Error can be a rate limit; network and other failures return null so
    // callers fall back to their own text.
    val error = failure as? ApiResult.Error ?: return null
    if (error.error.code != ApiErrorCode.RATE_LIMITED) return null
    val retryAfter = error.error.retryAfterSeconds
    // A missing, zero or negative retryAfterSeconds has no usable countdown, so the text without a
    // time is used instead.
    return if (retryAfter != null && retryAfter > 0) {
        resources.getString(R.string.comment_rate_limited, formatCountdown(retryAfter))
    } else {
        resources.getString(R.string.comment_rate_limited_later)
    }
}

/** User-facing message for a failed comment write. */
fun writeFailureText(resources: Resources, failure: WriteFailure, replying: Boolean): String {
    // Rate limiting wins over every operation-specific message, including Delete and AcceptRules,
    // so any write shows the countdown when the server throttles it.
    rateLimitText(resources, failure.failure)?.let { return it }
    // Known failure codes get a specific message; anything else gets a generic line.
    val code = (failure.failure as? ApiResult.Error)?.error?.code
    val resId = when (failure.operation) {
        WriteOperation.Send -> when {
            // Checked before the code checks; a network failure carries no error code, so without
            // this it would fall to the generic send message.
            failure.failure is ApiResult.NetworkFailure -> R.string.comment_send_offline
            // A missing target while replying means the parent comment is gone.
            code == ApiErrorCode.NOT_FOUND && replying -> R.string.comment_send_parent_gone
            // NOT_FOUND only reaches this branch outside a reply, because the reply case above is
            // checked first. Reorder these and a deleted parent would show the generic target-gone
            // text.
            code == ApiErrorCode.GONE || code == ApiErrorCode.NOT_FOUND -> R.string.comment_send_target_gone
            code == ApiErrorCode.BANNED -> R.string.comment_send_banned
            code == ApiErrorCode.VALIDATION_FAILED -> R.string.comment_send_rejected
            else -> R.string.comment_send_failed
        }
        WriteOperation.Edit -> when (code) {
            // For edits, VALIDATION_FAILED is shown as the edit window having closed, not as
            // rejected content.
            ApiErrorCode.VALIDATION_FAILED -> R.string.comment_edit_window_closed
            ApiErrorCode.GONE -> R.string.comment_edit_gone
            else -> R.string.comment_edit_failed
        }
        // Delete and AcceptRules get one message each whatever the code; only a rate limit gets a
        // distinct message for them.
        WriteOperation.Delete -> R.string.comment_delete_failed
        WriteOperation.AcceptRules -> R.string.ugc_rules_failed
    }
    return resources.getString(resId)
}

/** User-facing message for an attachment that was refused, unreadable or failed to upload. */
fun attachmentProblemText(resources: Resources, problem: AttachmentState): String = when (problem) {
    is AttachmentState.Refused -> when (val check = problem.check) {
        is UploadCheck.UnsupportedType -> resources.getString(R.string.comment_attachment_type_refused)
        is UploadCheck.TooLarge -> resources.getString(
            R.string.comment_attachment_too_large,
            (check.type.maxBytes / (1024L * 1024L)).toInt(),
        )
        UploadCheck.UnknownSize -> resources.getString(R.string.comment_attachment_size_unknown)
        UploadCheck.Empty -> resources.getString(R.string.comment_attachment_empty)
        is UploadCheck.Accepted -> error("An accepted file is uploaded, not refused")
    }
    is AttachmentState.Unreadable -> resources.getString(R.string.comment_attachment_unreadable)
    is AttachmentState.Failed ->
        rateLimitText(resources, problem.failure)
            ?: resources.getString(
                if (problem.failure is ApiResult.NetworkFailure) {
                    // Reached only when rateLimitText returned null, so a throttled upload never
                    // shows as offline.
                    R.string.comment_attachment_offline
                } else {
                    R.string.comment_attachment_failed
                },
            )
    is AttachmentState.Uploading, is AttachmentState.Ready -> error("$problem is not a problem")
}

@Composable
fun ConflictDialog(conflict: EditConflict, onKeepMine: () -> Unit, onTakeTheirs: () -> Unit) {
    // A blank current version gets its own message instead of quoting empty content.
    val theirContent = conflict.current.content
    val card = RespawnTheme.colors.card
    AlertDialog(
        // The dialog cannot be dismissed; one of the two versions has to be chosen.
        onDismissRequest = {},
        title = { Text(stringResource(R.string.comment_conflict_title)) },
        text = {
            Text(
                if (theirContent.isBlank()) {
                    stringResource(R.string.comment_conflict_body_empty)
                } else {
                    stringResource(R.string.comment_conflict_body, theirContent)
                },
                style = MaterialTheme.typography.bodyMedium,
            )
        },
        confirmButton = {
            RespawnButton(
                stringResource(R.string.comment_conflict_mine),
                onClick = onKeepMine,
                size = ButtonSize.Small,
            )
        },
        dismissButton = {
            RespawnButton(
                stringResource(R.string.comment_conflict_theirs),
                onClick = onTakeTheirs,
                variant = ButtonVariant.Ghost,
                size = ButtonSize.Small,
            )
        },
        containerColor = card,
    )
}
