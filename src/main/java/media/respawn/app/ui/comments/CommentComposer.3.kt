package media.respawn.app.ui.comments

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalResources
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import media.respawn.app.R
import media.respawn.app.ui.components.ButtonSize
import media.respawn.app.ui.components.ButtonVariant
import media.respawn.app.ui.components.RespawnButton
import media.respawn.app.ui.components.StateTone
import media.respawn.app.ui.icons.RespawnIcons
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.shared.comments.AttachmentState
import media.respawn.shared.comments.CommentWriterState
import media.respawn.shared.comments.WriteMode

/**
 * One-line status note with an icon, a message and a dismiss button.
 */
@Composable
private fun NoteLine(
    message: String,
    tone: StateTone,
    dismissLabel: String,
    onDismiss: () -> Unit,
) {
    val colors = RespawnTheme.colors
    Row(verticalAlignment = Alignment.CenterVertically) {
        Icon(
            RespawnIcons.alert,
            contentDescription = null,
            tint = if (tone == StateTone.Danger) colors.danger else colors.warning,
            modifier = Modifier.size(16.dp),
        )
        Text(
            text = message,
            style = MaterialTheme.typography.bodySmall,
            color = colors.textSecondary,
            modifier = Modifier
                .padding(start = RespawnSpacing.s2)
                .weight(1f)
                // Screen readers announce the note politely when it appears or changes.
                .semantics(mergeDescendants = false) {
                    liveRegion = LiveRegionMode.Polite
                },
        )
        RespawnButton(
            label = dismissLabel,
            onClick = onDismiss,
            variant = ButtonVariant.Text,
            size = ButtonSize.Small,
        )
    }
}

/**
 * Draws at most one row for the attachment, chosen by its state.
 */
@Composable
private fun AttachmentLine(
    state: CommentWriterState,
    actions: ComposerActions,
) {
    val resources = LocalResources.current
    when (val attachment = state.attachment) {
        // No new attachment, but an edit that keeps the comment's existing attachment shows it
        // so that it can be dropped.
        null -> {
            val mode = state.mode
            // Shows the comment's existing attachment only in edit mode with keepAttachment set;
            // in any other case this branch draws nothing.
            val kept = (mode as? WriteMode.Edit)
                ?.takeIf { it.keepAttachment }
                ?.comment
                ?.attachment
            if (kept != null) {
                AttachmentPreview(
                    attachment = kept,
                    label = stringResource(R.string.comment_attachment_kept),
                    onRemove = actions.onDropEditedAttachment,
                    enabled = !state.busy,
                )
            }
        }

        is AttachmentState.Uploading -> UploadProgressLine(
            uploading = attachment,
            onRemove = actions.onRemoveAttachment,
        )

        is AttachmentState.Ready -> AttachmentPreview(
            attachment = attachment.attachment.preview,
            label = stringResource(R.string.comment_attachment_ready),
            onRemove = actions.onRemoveAttachment,
            enabled = !state.busy,
        )

        is AttachmentState.Refused,
        is AttachmentState.Unreadable,
        is AttachmentState.Failed,
        -> NoteLine(
            message = attachmentProblemText(resources, attachment),
            tone = StateTone.Danger,
            dismissLabel = stringResource(R.string.comment_attachment_remove),
            onDismiss = actions.onRemoveAttachment,
        )
    }
}
