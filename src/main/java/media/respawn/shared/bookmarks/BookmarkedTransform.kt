package media.respawn.shared.bookmarks

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

// Follows the stored bookmark state of the post while enabled, otherwise reports it as not bookmarked.
internal suspend inline fun FlowCollector<Boolean>.emitBookmarked(
    shown: Boolean,
    bookmarks: Bookmarks,
    postId: String,
) = emitAll(if (shown) bookmarks.dao.observe(postId).bookmarked() else flowOf(false))
