/*
 * Turns one entry of a flattened comment list into its row: CommentPart switches on the node kind,
 * and CommentRow draws a real comment as avatar, body and optional menu. The error and loading
 * flags apply to the whole list, so any error turns every load row into a retry row. A comment's
 * depth sets both its left padding and its avatar size. User actions go through
 * CommentPartActions, and some calls also pass the comment id or display name.
 */
package media.respawn.app.ui.comments

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.material3.minimumInteractiveComponentSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import media.respawn.app.R
import media.respawn.app.ui.components.AvatarSize
import media.respawn.app.ui.components.RespawnAvatar
import media.respawn.app.ui.components.RespawnDropdownMenu
import media.respawn.app.ui.components.RespawnIconButton
import media.respawn.app.ui.feed.cardDate
import media.respawn.app.ui.icons.RespawnIcons
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.shared.api.models.Comment
import media.respawn.shared.api.models.CommentAuthor
import media.respawn.shared.api.models.CommentViewer

@Composable
internal fun CommentPart(
    node: CommentNode,
    loadingMore: Boolean,
    loading: Boolean,
    error: String?,
    actions: CommentPartActions,
    onRetry: () -> Unit,
    onCollapse: () -> Unit
) {
    // The two load-more rows match by equality with those values, and the comment kinds match by
    // type, so each branch reads only the fields of its own node type.
    when (node) {
        AnchorMoreRow -> {
            // A non-null error does not depend on which node failed, so this row and every other
            // load row show AsyncRetryRow until error is cleared.
            if (error == null) {
                // The spinner shows if either flag is set, so a full reload and a paged load look
                // the same here. isLeaf is always true on this path.
                AnchorMoreRow(
                    loading = loadingMore || loading,
                    isLeaf = true,
                    onClick = actions.loadMore
                )
            } else {
                AsyncRetryRow(onRetry)
            }
        }
        BranchMoreRow -> {
            if (error == null) {
                // Unlike the anchor row, this row also gets onCollapse, so the user can fold the
                // branch while more can still be loaded.
                BranchContinueRow(
                    loading = loadingMore || loading,
                    onClick = actions.loadMore,
                    onCollapse = onCollapse
                )
            } else {
                AsyncRetryRow(onRetry)
            }
        }
        is RealComment -> CommentRow(
            comment = node.comment,
            viewer = node.viewer,
            deleted = node.deleted,
            author = node.author,
            liking = node.liking,
            actions = actions
        )
        is PlaceholderComment -> {
            when (node.kind) {
                PlaceholderKind.MoreReplies -> {
                    if (error == null) {
                        // This row uses its own node.loading and not the shared flags, so only the
                        // branch being expanded shows a spinner.
                        MoreRepliesRow(
                            count = node.replyCount,
                            expanded = node.expanded,
                            loading = node.loading,
                            indent = node.indent,
                            onClick = { actions.loadReplies(node.id) }
                        )
                    } else {
                        AsyncRetryRow(onRetry)
                    }
                }
                // Deleted placeholders ignore error and loading, so they look the same in every
                // state.
                PlaceholderKind.Deleted -> DeletedCommentRow(node.indent)
            }
        }
    }
}

@Composable
internal fun CommentRow(
    comment: Comment,
    viewer: CommentViewer,
    deleted: Boolean,
    author: CommentAuthor?,
    liking: Boolean,
    actions: CommentPartActions
) {
    // The name falls back from name to username to the unknown-user string, so a null author still
    // gets a label, an avatar and a menu name.
    val displayName = author?.name ?: author?.username ?: stringResource(R.string.comment_unknown_user)
    val commentAuthorLabel = stringResource(R.string.comment_author, displayName)
    // Indent grows 18dp per depth level from an 8dp base: depth 0 gives 8dp and depth 2 gives 8 +
    // 36 = 44dp. Screen readers announce the author label for the whole row.
    val semanticsModifier = Modifier
        .fillMaxWidth()
        .padding(start = (8 + comment.depth * 18).dp)
        .minimumInteractiveComponentSize()
        .semantics { contentDescription = commentAuthorLabel }
        .testTag(commentRowTag(comment.id))

    Row(
        modifier = semanticsModifier,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.Top
    ) {
        // A painter is built only when the author has an avatar. Otherwise RespawnAvatar gets a
        // null image and is drawn from displayName.
        RespawnAvatar(
            name = displayName,
            size = avatarSize(comment.depth),
            image = author?.avatar?.let { avatarPainter(it, avatarSize(comment.depth)) }
        )
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            // A deleted comment hides its author line, text and actions, but the menu below still
            // appears if it may be reported or deleted.
            if (deleted) {
                Text(
                    text = stringResource(R.string.comment_deleted_placeholder),
                    style = RespawnTheme.type.caption.copy(fontStyle = FontStyle.Italic)
                )
            } else {
                CommentAuthorLine(
                    comment = comment,
                    author = author,
                    shownName = displayName,
                    indent = comment.depth,
                    onOpenAuthor = { username ->
                        actions.openAuthor(username)
                    }
                )
                CommentText(text = comment.text)
                CommentActions(
                    comment = comment,
                    liking = liking,
                    actions = actions
                )
            }
        }
        // The menu shows only when at least one of the two permissions is set. onBlock also passes
        // whether the commenter is the viewer, found by comparing user ids.
        if (comment.canReport || comment.canDelete) {
            CommentMenu(
                comment = comment,
                viewer = viewer,
                onReport = {
                    actions.reportComment(comment.id, comment.text, displayName)
                },
                onBlock = {
                    actions.blockAuthor(
                        comment.userId,
                        displayName,
                        comment.userId == viewer.userId
                    )
                },
                actions = actions
            )
        }
    }
}

/**
 * Depth maps to Md, Sm, Xs, and any other value, including 3 and above or a negative depth, gives
 * Micro.
 */
private fun avatarSize(indent: Int): AvatarSize = when (indent) {
    0 -> AvatarSize.Md
    1 -> AvatarSize.Sm
    2 -> AvatarSize.Xs
    else -> AvatarSize.Micro
}
