/*
 * Renders one row of a comment thread list by index, sending comment rows to CommentItem and
 * more-replies rows to MoreRepliesItem along with the shared thread actions and video host.
 */
package media.respawn.app.ui.comments

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.video.VideoHost

private class ThreadListItemContent(
    private val items: List<CommentRow>,
    private val signedIn: Boolean,
    private val actions: CommentThreadActions,
    private val videos: VideoHost,
) {
    @Composable
    fun LazyItemScope.Content(index: Int) {
        val row = items[index]
        // Only top-level rows after the first get top spacing, which separates threads. For
        // example, index 0 gets 0.dp, an indent-0 row at index 4 gets s3, and any indented reply
        // gets 0.dp.
        val modifier = Modifier.padding(top = if (row.indent == 0 && index > 0) RespawnSpacing.s3 else 0.dp)
        when (row) {
            is CommentRow.Item -> CommentItem(
                row = row,
                signedIn = signedIn,
                actions = actions.item,
                videos = videos,
                modifier = modifier,
            )

            is CommentRow.MoreReplies -> MoreRepliesItem(
                row = row,
                onLoad = { actions.onLoadReplies(row.parentId) },
                onRetry = actions.onRetry,
                modifier = modifier,
            )
        }
    }
}
