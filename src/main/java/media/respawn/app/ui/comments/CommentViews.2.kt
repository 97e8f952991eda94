package media.respawn.app.ui.comments

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay
import media.respawn.app.R
import media.respawn.app.ui.components.AvatarSize
import media.respawn.app.ui.components.rememberReducedMotion
import media.respawn.app.ui.theme.RespawnMotion
import media.respawn.app.ui.theme.RespawnRadius
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.app.ui.video.VideoHost
import media.respawn.shared.comments.CommentBody
import media.respawn.shared.comments.body

/**
 * One comment row in the assembled list. It draws an already-resolved [CommentBody]: either
 * the shown comment or an unavailable stub.
 *
 * Replies are visually nested with a per-indent [threadIndent].
 *
 * A highlighted row announces itself through its state description. The highlight persists
 * for two seconds, then a short fade clears it — honouring [rememberReducedMotion].
 */
@Composable
fun CommentItem(
    row: CommentRow.Item,
    signedIn: Boolean,
    actions: CommentItemActions,
    videos: VideoHost,
    modifier: Modifier = Modifier,
) {
    val colors = RespawnTheme.colors
    val comment = row.comment
    val highlightAnnouncement = stringResource(R.string.comment_highlighted)
    // Keying on the comment id resets the highlight when a different row is bound to the
    // slot; the timeout then fades it away.
    var highlightShown by rememberSaveable(comment.id) { mutableStateOf(row.highlighted) }
    if (row.highlighted) {
        // This runs only while the row is highlighted. It restarts when a different comment id is
        // bound, so each comment gets its own two seconds.
        LaunchedEffect(comment.id) {
            delay(2_000)
            highlightShown = false
        }
    }
    val reducedMotion = rememberReducedMotion()
    // The target needs both flags, so the row fades out once the timeout clears highlightShown or
    // once the row stops being highlighted. With reduced motion the duration is 0, so the tone
    // snaps instead of fading.
    val tone by animateFloatAsState(
        targetValue = if (highlightShown && row.highlighted) 1f else 0f,
        animationSpec = tween(if (reducedMotion) 0 else 300, easing = RespawnMotion.standard),
        label = "highlight",
    )

    // The state description follows row.highlighted, not the fade, so it is still announced after
    // the visual highlight clears.
    Box(
        threadIndent(modifier.fillMaxWidth(), row.indent)
            .testTag(commentTag(comment.id))
            .semantics { if (row.highlighted) stateDescription = highlightAnnouncement },
    ) {
        // The top padding sits outside drawBehind, so the highlight skips it. The bottom padding
        // sits inside, so the highlight covers it.
        Column(
            Modifier
                .padding(top = RespawnSpacing.s1)
                .fillMaxWidth()
                .drawBehind {
                    if (tone > 0f) {
                        // The fill reaches the inset past both sides: it starts at -8dp and is the
                        // column width plus 16dp wide.
                        val inset = HighlightInset.toPx()
                        // The theme's own alpha is scaled by tone, so the fill never goes more
                        // opaque than the theme colour.
                        drawRoundRect(
                            color = colors.tone.copy(alpha = colors.tone.alpha * tone),
                            topLeft = Offset(-inset, 0f),
                            size = Size(size.width + 2 * inset, size.height),
                            cornerRadius = CornerRadius(RespawnRadius.md.toPx()),
                        )
                        // A 3dp bar on the left edge of the inset fill, at full opacity when tone
                        // is 1.
                        drawRect(
                            color = colors.primary.copy(alpha = tone),
                            topLeft = Offset(-inset, 0f),
                            size = Size(HighlightBar.toPx(), size.height),
                        )
                    }
                }
                .padding(bottom = RespawnSpacing.s2),
        ) {
            when (val body = comment.body) {
                is CommentBody.Shown -> ShownComment(comment, body, row.indent, signedIn, actions, videos)
                is CommentBody.Unavailable -> UnavailableComment(body.state, row.indent)
            }
        }
    }
}

private val HighlightInset = 8.dp
private val HighlightBar = 3.dp

/** Avatar size for a comment at this indent: top-level comments get the larger one. */
private fun avatarSize(indent: Int) = if (indent == 0) AvatarSize.Small else AvatarSize.ExtraSmall

/** Where the content column starts, past the avatar for this indent. */
private fun contentStart(indent: Int): Dp =
    Dp(if (avatarSize(indent) == AvatarSize.Small) 38f else 30f)
