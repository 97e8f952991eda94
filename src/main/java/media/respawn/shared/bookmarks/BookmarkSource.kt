package media.respawn.shared.bookmarks

import media.respawn.shared.api.models.BookmarkPage
import media.respawn.shared.api.models.BookmarkState
import media.respawn.shared.net.ApiResult

/** The bookmark concern's slice of the remote. */
internal interface BookmarkSource {
    /** [cursor] is opaque; null starts the first page. A null [since] lists everything. */
    suspend fun page(since: BookmarkSyncPoint?, cursor: String?): ApiResult<BookmarkPage>
    /**
     * Both answer with the server's resulting state for the post, not just success.
     */
    suspend fun add(postId: String): ApiResult<BookmarkState>
    suspend fun remove(postId: String): ApiResult<BookmarkState>
}
