package media.respawn.shared.bookmarks

import media.respawn.shared.api.models.BookmarkState
import media.respawn.shared.net.ApiResult

/** Adds or removes the bookmark on [postId], depending on [bookmarked]. */
internal suspend fun Bookmarks.requestResult(
    bookmarked: Boolean,
    postId: String,
): ApiResult<BookmarkState> =
    if (bookmarked) source.add(postId) else source.remove(postId)
