package media.respawn.app.ui.comments

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp
import media.respawn.app.R
import media.respawn.app.ui.blocks.BlockSubject
import media.respawn.app.ui.reports.commentReportSubject
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.app.ui.video.VideoHost
import media.respawn.shared.api.models.Comment
import media.respawn.shared.comments.CommentBody
import media.respawn.shared.comments.getShownName

@Composable
private fun ShownComment(
        comment: Comment,
        shown: CommentBody.Shown,
        indent: Int,
        signedIn: Boolean,
        actions: CommentItemActions,
        host: VideoHost,
) {
    val colors = RespawnTheme.colors

    CommentHeader(
            comment = comment,
            shown = shown,
            indent = indent,
            onOpenAuthor = actions.onOpenAuthor,
            actions = actions.part,
    )

    Column(
            modifier = Modifier.padding(start = contentStart(indent)),
            verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s2),
    ) {
        // Skip the text when the comment has none
        if (shown.content.isNotEmpty()) {
            Text(
                    text = shown.content,
                    color = colors.textPrimary,
                    fontSize = 14.sp,
                    lineHeight = 21.sp,
                    style = MaterialTheme.typography.bodyMedium,
            )
        }
        shown.attachment?.let { attachment ->
            CommentAttachmentView(
                    attachment = attachment,
                    threadId = comment.id,
                    host = host,
                    onOpen = { actions.onOpenAttachment(attachment.url) },
            )
        }

        // This comment's votes flow, kept while the comment id and part actions stay the same.
        val votesFlow = remember(comment.id, actions.part) { actions.part.votes(comment.id) }
        // Collecting without an initial value relies on votes returning a StateFlow, read for its
        // current value.
        val votes by votesFlow.collectAsState()

        CommentActionsRow(
                comment = comment,
                reactions = shown.reactions,
                votes = votes,
                signedIn = signedIn,
                actions = actions.part,
        )
    }
}

/**
 * Author line + the ••• menu.
 *
 * The menu offers Edit / Delete when the viewer may edit or delete the comment, and Report and
 * Block when reporting is offered for the author.
 *
 * A missing author is shown under the "deleted user" name.
 */
@Composable
private fun CommentHeader(
        comment: Comment,
        shown: CommentBody.Shown,
        indent: Int,
        onOpenAuthor: (String) -> Unit,
        actions: CommentPartActions,
) {
    val author = shown.author
    // A null author falls back to the "deleted user" name, which is also what the report and block
    // subjects carry.
    val shownName = author?.let(::getShownName) ?: stringResource(R.string.comment_deleted_user)

    val viewer = comment.viewer
    // A null viewer counts as no edit rights, and delete rights alone are enough to open Edit /
    // Delete.
    val canEdit = viewer?.canEdit == true || viewer?.canDelete == true
    val canReport = actions.offersReport(author?.id)

    val onReportThis: (() -> Unit)? =
            if (canReport) {
                { actions.onReport(commentReportSubject(comment, shownName, shown.content)) }
            } else {
                null
            }

    // Block needs a known author, so a deleted user can at most be reported, never blocked.
    val blockTarget = author?.takeIf { actions.offersReport(it.id) }

    val onBlockAuthor: (() -> Unit)? =
            blockTarget?.let { a ->
                { actions.onBlock(BlockSubject(a.id, shownName, a.username)) }
            }

    Row(verticalAlignment = Alignment.CenterVertically) {
        // Weight 1 gives the author line all width left over after the menu, so the menu stays at
        // the row's end while long names wrap.
        FlowRow(
                modifier = Modifier.weight(1f),
                itemVerticalAlignment = Alignment.CenterVertically,
        ) { CommentAuthorLine(comment, author, shownName, indent, onOpenAuthor) }

        // The menu is left out entirely when it would have no entries.
        if (canEdit || canReport || onBlockAuthor != null) {
            // Viewer is passed only when edit or delete is allowed; otherwise it is null, which
            // keeps those entries out of the menu.
            CommentMenu(
                    comment = comment,
                    viewer = viewer?.takeIf { canEdit },
                    onReport = onReportThis,
                    onBlock = onBlockAuthor,
                    actions = actions,
            )
        }
    }
}
