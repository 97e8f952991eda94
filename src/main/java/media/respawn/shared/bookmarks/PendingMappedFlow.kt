package media.respawn.shared.bookmarks

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** The pending count, mapped lazily off the observed bookmark entities. */
internal class PendingMappedFlow(private val source: Flow<List<BookmarkEntity>>) : Flow<Int> {
    override suspend fun collect(collector: FlowCollector<Int>) {
        // Each collect starts a fresh collection of source through its own wrapping collector.
        source.collect(PendingMappedCollector(collector))
    }
}
