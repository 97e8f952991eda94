package media.respawn.app.ui.comments

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import media.respawn.app.R
import media.respawn.app.ui.components.RespawnIconButton
import media.respawn.app.ui.icons.RespawnIcons
import media.respawn.app.ui.theme.RespawnRadius
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.shared.api.models.CommentAttachment
import media.respawn.shared.comments.AttachmentState

private val PreviewSize: Dp = 64.dp

/** Thin progress strip with a cancel X, shown while uploading. */
@Composable
private fun UploadProgressLine(
    uploading: AttachmentState.Uploading,
    onCancel: () -> Unit,
) {
    // Zero totalBytes shows 0% instead of dividing by zero. Multiplying before dividing keeps
    // integer precision: 1536 of 4096 bytes gives 153600 / 4096 = 37.
    val percent =
        if (uploading.totalBytes > 0) {
            ((uploading.sentBytes * 100L) / uploading.totalBytes).toInt()
        } else {
            0
        }
    Row(verticalAlignment = Alignment.CenterVertically) {
        // Weight lets the label and bar take all width not used by the cancel button.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s1),
        ) {
            Text(
                text = stringResource(R.string.comment_attachment_uploading, percent),
                style = MaterialTheme.typography.bodySmall,
                color = RespawnTheme.colors.textSecondary,
            )
            // Progress comes from the same rounded percent as the label, so bar and text always
            // agree.
            LinearProgressIndicator(
                progress = { percent / 100f },
                modifier = Modifier.fillMaxWidth(),
                color = RespawnTheme.colors.primary,
                trackColor = RespawnTheme.colors.subtle,
            )
        }
        RespawnIconButton(
            icon = RespawnIcons.close,
            contentDescription = stringResource(R.string.comment_attachment_cancel_upload),
            onClick = onCancel,
        )
    }
}

/** 64 dp preview with a remove X. */
@Composable
private fun AttachmentPreview(
    attachment: CommentAttachment,
    description: String,
    onRemove: () -> Unit,
    enabled: Boolean,
) {
    val colors = RespawnTheme.colors
    val shape = RoundedCornerShape(RespawnRadius.md)
    Row(verticalAlignment = Alignment.CenterVertically) {
        // Clip comes before background so the fill and image follow the rounded corners, and the
        // border uses the same shape.
        Box(
            modifier =
                Modifier
                    .size(PreviewSize)
                    .clip(shape)
                    .background(colors.contrast)
                    .border(1.dp, colors.divider, shape)
                    .semantics { contentDescription = description },
        ) {
            // matchParentSize fits the image to the 64 dp box without letting it change the box's
            // measured size.
            AttachmentImage(attachment, modifier = Modifier.matchParentSize())
        }
        // Weighted spacer takes the leftover width, pushing the remove button to the row's end.
        Box(modifier = Modifier.weight(1f))
        RespawnIconButton(
            icon = RespawnIcons.close,
            contentDescription = stringResource(R.string.comment_attachment_remove),
            onClick = onRemove,
            enabled = enabled,
        )
    }
}
