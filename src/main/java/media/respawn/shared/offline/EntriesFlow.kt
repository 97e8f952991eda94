package media.respawn.shared.offline

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Flow wrapper: map the summary rows to SavedArticle values on collection.
private class EntriesFlow(
    private val source: Flow<List<SavedArticleSummaryRow>>,
    private val library: OfflineLibrary,
) : Flow<List<SavedArticle>> {
    /**
     * Each collection starts a new collection of the source, so rows are mapped again for every
     * collector.
     */
    override suspend fun collect(collector: FlowCollector<List<SavedArticle>>) {
        source.collect(EntriesRowCollector(collector, library))
    }
}
