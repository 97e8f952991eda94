package media.respawn.shared.bookmarks

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import media.respawn.shared.offline.ReadableArticle

/**
 * The cross-cutting bookmark concern: every consumer reads the same bookmark state through it.
 */
internal interface BookmarkShelf {
    val bookmarks: Flow<List<Bookmark>>

    val signedIn: StateFlow<Boolean>

    /**
     * Covers the whole sync with the server, apart from [failure], which holds a single
     * remembering.
     */
    val sync: StateFlow<BookmarkSync>
    val pending: Flow<Int>

    /**
     * A stream, so a screen showing one post follows later changes to it.
     */
    fun bookmarked(postId: String): Flow<Boolean>

    /** A remembering that didn't save, until dismissed. */
    val failure: StateFlow<BookmarkChangeFailure?>

    /** Remember an article. */
    fun bookmark(article: ReadableArticle)

    /** Forget an article. */
    fun unbookmark(postId: String)

    /** Put back a bookmark that was just removed, such as for an undo. */
    fun restore(postId: String, title: String?, category: String?)

    /** Merge one bookmarking into the shelf. */
    fun learn(article: ReadableArticle, ticket: Long)

    /** Clears [failure]. */
    fun dismissFailure()

    /** Best-effort sync with the server. */
    fun refresh()
}
