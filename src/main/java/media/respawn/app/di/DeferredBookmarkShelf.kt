/*
 * Implements BookmarkShelf by calling the shelf factory on every property read and method call,
 * with no caching of its own. The container passes a lambda over its lazy bookmarks, so the
 * reader's offline environment can be built before Bookmarks exists, and the first access builds
 * it. Each getter looks its flow up again on every read instead of storing it here.
 */
package media.respawn.app.di

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import media.respawn.shared.bookmarks.Bookmark
import media.respawn.shared.bookmarks.BookmarkChangeFailure
import media.respawn.shared.bookmarks.BookmarkShelf
import media.respawn.shared.bookmarks.BookmarkSync
import media.respawn.shared.offline.ReadableArticle

// Resolves the shelf lazily on every access.
internal class DeferredBookmarkShelf(private val shelf: () -> BookmarkShelf) : BookmarkShelf {
    override val signedIn: StateFlow<Boolean> get() = shelf().signedIn
    override val bookmarks: Flow<List<Bookmark>> get() = shelf().bookmarks
    override val sync: StateFlow<BookmarkSync> get() = shelf().sync
    override val pending: Flow<Int> get() = shelf().pending
    override val failure: StateFlow<BookmarkChangeFailure?> get() = shelf().failure
    override fun bookmarked(postId: String): Flow<Boolean> = shelf().bookmarked(postId)
    override fun learn(
        article: ReadableArticle,
        ticket: Long,
    ) = shelf().learn(article, ticket)
    override fun bookmark(article: ReadableArticle) = shelf().bookmark(article)
    override fun restore(
        postId: String,
        title: String?,
        category: String?,
    ) = shelf().restore(postId, title, category)
    override fun unbookmark(postId: String) = shelf().unbookmark(postId)
    override fun refresh() = shelf().refresh()
    override fun dismissFailure() = shelf().dismissFailure()
}
