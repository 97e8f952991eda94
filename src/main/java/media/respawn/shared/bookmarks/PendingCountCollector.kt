/*
 * Adapts an Int collector so it accepts lists of bookmark records, forwarding one count per
 * received list.
 */
package media.respawn.shared.bookmarks

import kotlinx.coroutines.flow.FlowCollector

// Emits how many bookmarks still have a pending change.
private class PendingCountCollector(
    private val collector: FlowCollector<Int>,
) : FlowCollector<List<BookmarkEntity>> {

    override suspend fun emit(value: List<BookmarkEntity>) {
        // A record counts as pending when wanted is non-null, so an empty list emits 0.
        collector.emit(value.count { it.wanted != null })
    }
}

internal fun pendingCountCollector(collector: FlowCollector<Int>): FlowCollector<List<BookmarkEntity>> = PendingCountCollector(collector)
