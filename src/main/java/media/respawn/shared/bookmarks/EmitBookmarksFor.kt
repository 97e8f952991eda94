/*
 * Picks the bookmark source by sign-in state: the DAO's observed rows mapped through
 * BookmarksMapFlow, or one empty list.
 */
package media.respawn.shared.bookmarks

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

/** Emits the bookmarks while [signedIn], otherwise an empty list. */
internal suspend fun Bookmarks.emitBookmarksFor(
    collector: FlowCollector<List<BookmarkEntity>>,
    signedIn: Boolean,
) {
    val flow = if (signedIn) {
        BookmarksMapFlow(dao.observeAll(), this)
    } else {
        flowOf(emptyList())
    }
    // Returns only once the chosen flow completes.
    collector.emitAll(flow)
}
