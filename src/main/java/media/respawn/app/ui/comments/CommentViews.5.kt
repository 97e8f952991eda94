package media.respawn.app.ui.comments

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil3.compose.rememberAsyncImagePainter

import media.respawn.app.R
import media.respawn.app.ui.article.blocks.imageUrlFor
import media.respawn.app.ui.blocks.BlockMenuItem
import media.respawn.app.ui.components.AvatarSize
import media.respawn.app.ui.components.RespawnDivider
import media.respawn.app.ui.components.RespawnMenuItem
import media.respawn.app.ui.icons.RespawnIcons
import media.respawn.app.ui.reports.ReportMenuItem
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.shared.api.CommentStateId
import media.respawn.shared.api.models.Comment
import media.respawn.shared.api.models.CommentViewer
import media.respawn.shared.api.models.ResolvedMedia

@Composable
private fun commentMenuContent(
    viewer: CommentViewer?,
    actions: CommentPartActions,
    comment: Comment,
    onReport: (() -> Unit)?,
    onBlockAuthor: (() -> Unit)?,
    expanded: MutableState<Boolean>,
) {
    // A null viewer, or a null flag, counts as false, so no edit or delete entries appear.
    val canEdit = viewer?.canEdit == true
    val canDelete = viewer?.canDelete == true
    // Each item sets expanded to false before running its action, so the menu closes on any
    // choice.
    if (canEdit) {
        RespawnMenuItem(
            text = stringResource(R.string.comment_menu_edit),
            onClick = { expanded.value = false; actions.onEdit(comment) },
            trailingIcon = RespawnIcons.Pen,
        )
    }
    if (canDelete) {
        RespawnMenuItem(
            text = stringResource(R.string.comment_menu_delete),
            onClick = { expanded.value = false; actions.onDelete(comment) },
            trailingIcon = RespawnIcons.Trash,
            isDestructive = true,
        )
    }
    // Separates the viewer's own actions from the report and block entries.
    if (viewer != null && (onReport != null || onBlockAuthor != null)) {
        RespawnDivider(Modifier.padding(vertical = 6.dp))
    }
    if (onReport != null) {
        ReportMenuItem(onClick = { expanded.value = false; onReport() })
    }
    if (onBlockAuthor != null) {
        BlockMenuItem(
            text = stringResource(R.string.block_author_action),
            onClick = { expanded.value = false; onBlockAuthor() },
        )
    }
}

@Composable
private fun avatarPainter(avatar: ResolvedMedia, size: AvatarSize): Painter {
    val density = LocalDensity.current
    // Converting to whole device pixels makes the request match the physical size the avatar is
    // drawn at.
    val px = with(density) { size.size.roundToPx() }
    // Keyed on both the media and the pixel size, so the URL is rebuilt only when either changes.
    // For example, 40.dp at density 2.0 asks for an 80 px image.
    val url = remember(avatar, px) { avatar.imageUrlFor(px) }
    return rememberAsyncImagePainter(url)
}

@Composable
private fun UnavailableComment(state: CommentStateId, indent: Int) {
    val colors = RespawnTheme.colors
    // The branches cover every state, so a new state must be mapped here before this compiles.
    val (titleRes, bodyRes) = when (state) {
        CommentStateId.Deleted -> R.string.comment_deleted_title to R.string.comment_deleted_body
        CommentStateId.Hidden -> R.string.comment_hidden_title to R.string.comment_hidden_body
        // Any other id falls back to the generic unavailable line, with no body.
        CommentStateId.Published, is CommentStateId.Unknown ->
            R.string.comment_unavailable_title to null
    }
    Row(
        modifier = Modifier.heightIn(min = RespawnSpacing.touch),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // A quiet disc standing in for the avatar the comment no longer has.
        Box(
            modifier = Modifier
                .size(avatarSize(indent).size)
                .clip(CircleShape)
                .background(colors.subtle),
            contentAlignment = Alignment.Center,
        ) {
            // The icon is decorative because the title text beside it carries the meaning.
            Icon(
                imageVector = when (state) {
                    // Only Hidden gets its own icon; Deleted and every fallback state show the
                    // message icon.
                    CommentStateId.Hidden -> RespawnIcons.EyeOff
                    else -> RespawnIcons.Message
                },
                contentDescription = null,
                modifier = Modifier.size(avatarSize(indent).size / 2),
                tint = colors.textMuted,
            )
        }
        Text(
            text = stringResource(titleRes),
            fontSize = 13.sp,
            lineHeight = 18.sp,
            fontWeight = FontWeight.W600,
            color = colors.textMuted,
        )
    }
    // Only Deleted and Hidden have a body line. It is indented by contentStart(indent) to follow
    // the comment's nesting.
    if (bodyRes != null) {
        Text(
            text = stringResource(bodyRes),
            modifier = Modifier.padding(start = contentStart(indent)),
            fontSize = 13.sp,
            lineHeight = 19.sp,
            fontStyle = FontStyle.Italic,
            color = colors.textMuted,
        )
    }
}
