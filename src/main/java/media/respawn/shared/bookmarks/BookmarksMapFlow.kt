/*
 * Maps each emitted list of stored bookmark records to a list of Bookmark values through
 * Bookmarks.toBookmark, emitting one list per upstream list.
 */
package media.respawn.shared.bookmarks

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

private class BookmarksMapFlow(
    private val source: Flow<List<BookmarkEntity>>,
    private val bookmarks: Bookmarks,
) : Flow<List<Bookmark>> {

    override suspend fun collect(collector: FlowCollector<List<Bookmark>>) = source.collect {
        // Records whose shown is false are dropped before mapping, so an all-hidden list emits an
        // empty list rather than nothing.
        val shown = it.filter { entity -> entity.shown }
        val mapped = shown.map { entity -> bookmarks.toBookmark(entity) }
        collector.emit(mapped)
    }
}

internal fun Flow<List<BookmarkEntity>>.bookmarks(bookmarks: Bookmarks): Flow<List<Bookmark>> =
    BookmarksMapFlow(this, bookmarks)
