package media.respawn.shared.bookmarks

import media.respawn.shared.net.ApiResult

/** A remembering that didn't save, kept just long enough to be seen. */
internal data class BookmarkChangeFailure(
    val postId: String,
    val failure: ApiResult.Failure,
)
