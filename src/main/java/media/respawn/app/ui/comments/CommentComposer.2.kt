package media.respawn.app.ui.comments

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalResources
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import media.respawn.app.R
import media.respawn.app.ui.components.RespawnIconButton
import media.respawn.app.ui.components.StateTone
import media.respawn.app.ui.icons.RespawnIcons
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.shared.comments.WriteFailure
import media.respawn.shared.comments.WriteMode

@Composable
private fun ModeLine(mode: WriteMode, busy: Boolean, actions: ComposerActions) {
    // A New mode without replyTo returns before the Row is built, so nothing is emitted for it.
    val (title, cancelLabel, cancelContent) = when (mode) {
        is WriteMode.New -> {
            // A new top-level comment has no mode line.
            val replyTo = mode.replyTo ?: return
            // A null authorName falls back to the generic reply label.
            val target =
                replyTo.authorName
                    ?.let { stringResource(R.string.comment_replying_to, it) }
                    ?: stringResource(R.string.comment_replying_to_unknown)
            Triple(target, stringResource(R.string.comment_reply_cancel), actions.onCancelReply)
        }
        is WriteMode.Edit ->
            Triple(
                stringResource(R.string.comment_editing),
                stringResource(R.string.comment_edit_cancel),
                actions.onCancelEdit,
            )
    }
    val colors = RespawnTheme.colors
    Row(
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon has no content description because the title text already states the mode.
        Icon(
            imageVector = if (mode is WriteMode.Edit) RespawnIcons.pen else RespawnIcons.reply,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = colors.onTone,
        )
        // The weight gives the title whatever width the icon and close button leave, so a long
        // author name is cut to one ellipsized line instead of pushing the button off.
        Text(
            text = title,
            modifier = Modifier
                .padding(start = RespawnSpacing.s2)
                .weight(1f),
            color = colors.textSecondary,
            fontSize = 13.sp,
            fontWeight = FontWeight.W600,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
        // While busy, cancel is disabled and the current mode cannot be dropped.
        RespawnIconButton(
            imageVector = RespawnIcons.close,
            contentDescription = cancelLabel,
            onClick = cancelContent,
            enabled = !busy,
        )
    }
}

@Composable
private fun FailureLine(failure: WriteFailure, mode: WriteMode, onDismiss: () -> Unit) {
    val resources = LocalResources.current
    // The replying flag is true only for a New mode with a reply target. Edits and top-level
    // comments both pass false.
    val message = writeFailureText(resources, failure, replying = mode is WriteMode.New && mode.replyTo != null)
    NoteLine(
        text = message,
        tone = StateTone.Danger,
        actionLabel = stringResource(R.string.action_close),
        onAction = onDismiss,
    )
}

@Composable
private fun UnsentLine(onDiscard: () -> Unit) {
    NoteLine(
        text = stringResource(R.string.comment_unsent),
        tone = StateTone.Warning,
        actionLabel = stringResource(R.string.comment_unsent_discard),
        onAction = onDiscard,
    )
}
