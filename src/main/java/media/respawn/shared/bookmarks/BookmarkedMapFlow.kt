/*
 * Turns a stream of one optional bookmark record into a stream of booleans, emitting exactly one
 * value for each upstream item.
 */
package media.respawn.shared.bookmarks

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

private class BookmarkedMapFlow(
    private val source: Flow<BookmarkEntity?>,
) : Flow<Boolean> {

    override suspend fun collect(collector: FlowCollector<Boolean>) = source.collect {
        val bookmarked = when (it) {
            // A missing record counts as not bookmarked.
            null -> false
            else -> it.shown
        }
        collector.emit(bookmarked)
    }
}

internal fun Flow<BookmarkEntity?>.bookmarked(): Flow<Boolean> = BookmarkedMapFlow(this)
