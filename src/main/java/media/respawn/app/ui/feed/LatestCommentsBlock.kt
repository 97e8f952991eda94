package media.respawn.app.ui.feed

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import kotlin.time.Clock
import kotlin.time.Instant
import media.respawn.app.R
import media.respawn.app.ui.components.ButtonSize
import media.respawn.app.ui.components.ButtonVariant
import media.respawn.app.ui.components.RespawnButton
import media.respawn.app.ui.icons.RespawnIcons
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.shared.api.models.LatestComment
import media.respawn.shared.comments.LatestCommentsLoad
import media.respawn.shared.comments.shownName
import media.respawn.shared.net.ApiResult

/** Test tag of the latest-comments strip in the feed. */
internal const val LATEST_COMMENTS_TAG = "latest-comments"

/**
 * Whether the feed shows the latest-comments block at all: while it loads and when it failed, so
 * the reader sees the state and can retry, but not when it loaded nothing.
 */
fun LatestCommentsLoad.hasLatestCommentsBlock(): Boolean =
    this !is LatestCommentsLoad.Loaded || items.isNotEmpty()

/**
 * The "discussions" block inside the feed: the newest comments across the site as a sideways strip
 * of cards, each opening its comment in its thread. Loading shows a line; a failure says whether
 * the network is down and offers a retry. Ages are counted from [now].
 */
@Composable
fun LatestCommentsBlock(
    load: LatestCommentsLoad,
    onOpenComment: (String) -> Unit,
    onRetry: () -> Unit,
    modifier: Modifier = Modifier,
    now: Instant = Clock.System.now(),
) {
    val colors = RespawnTheme.colors
    Column(
        modifier = modifier.fillMaxWidth().testTag(LATEST_COMMENTS_TAG),
        verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s2),
    ) {
        Text(
            stringResource(R.string.feed_discussions_title),
            modifier = Modifier.semantics { heading() },
            color = colors.textPrimary,
            style = MaterialTheme.typography.titleMedium,
        )
        when (load) {
            LatestCommentsLoad.Loading -> Text(
                stringResource(R.string.feed_discussions_loading),
                color = colors.textMuted,
                style = MaterialTheme.typography.bodySmall,
            )

            is LatestCommentsLoad.Failed -> {
                Text(
                    stringResource(
                        if (load.failure is ApiResult.NetworkFailure) R.string.feed_discussions_offline
                        else R.string.feed_discussions_failed,
                    ),
                    color = colors.textMuted,
                    style = MaterialTheme.typography.bodySmall,
                )
                RespawnButton(
                    text = stringResource(R.string.action_retry),
                    onClick = onRetry,
                    variant = ButtonVariant.Text,
                    size = ButtonSize.Small,
                    leadingIcon = RespawnIcons.refresh,
                )
            }

            is LatestCommentsLoad.Loaded -> Row(
                modifier = Modifier.horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(RespawnSpacing.s3),
            ) {
                load.items.forEach { comment ->
                    LatestCommentCard(comment, now, onOpen = { onOpenComment(comment.id) })
                }
            }
        }
    }
}

/** One comment card: author and age, the text (or the attachment mark), and what it discusses. */
@Composable
private fun LatestCommentCard(comment: LatestComment, now: Instant, onOpen: () -> Unit) {
    val colors = RespawnTheme.colors
    val shape = MaterialTheme.shapes.medium
    Column(
        modifier = Modifier
            .width(CardWidth)
            .clip(shape)
            .background(colors.card, shape)
            .border(1.dp, colors.divider, shape)
            .clickable(
                onClickLabel = stringResource(R.string.feed_discussion_open),
                role = Role.Button,
                onClick = onOpen,
            )
            .padding(RespawnSpacing.s3),
        verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s1),
    ) {
        Text(
            comment.author.shownName,
            color = colors.textPrimary,
            style = MaterialTheme.typography.labelLarge,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        Text(cardDateTime(comment.createdAt, now), color = colors.textMuted, style = MaterialTheme.typography.labelSmall)
        // A comment with no text but an attachment says so instead of showing an empty line.
        val text = comment.content.ifBlank {
            if (comment.attachment != null) stringResource(R.string.feed_discussion_attachment) else ""
        }
        if (text.isNotEmpty()) {
            Text(
                text,
                color = colors.textSecondary,
                style = MaterialTheme.typography.bodySmall,
                maxLines = 3,
                overflow = TextOverflow.Ellipsis,
            )
        }
        Text(
            comment.target.title,
            color = colors.primary,
            style = MaterialTheme.typography.bodySmall.copy(fontWeight = FontWeight.W600),
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/** The width of one card in the strip. */
private val CardWidth = 240.dp
