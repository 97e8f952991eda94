/*
 * Implements BookmarkSource over a BookmarksApi factory. Each call passes its arguments through
 * unchanged, and the lazy bookmarksApi is built at the first of them.
 */
package media.respawn.app.di

import media.respawn.shared.bookmarks.BookmarkSource
import media.respawn.shared.bookmarks.BookmarkSyncPoint
import media.respawn.shared.bookmarks.BookmarksApi

// Resolves the API lazily on every call.
internal class DeferredBookmarkSource(private val api: () -> BookmarksApi) : BookmarkSource {
    override suspend fun page(
        since: BookmarkSyncPoint?,
        cursor: String?,
    ) = api().page(since, cursor)

    override suspend fun add(postId: String) = api().add(postId)

    override suspend fun remove(postId: String) = api().remove(postId)
}
