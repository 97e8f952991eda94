/*
 * Adapts a flow of nullable state rows into nullable saved articles; each collect wraps the
 * caller's collector in a fresh EntryMappedCollector.
 */
package media.respawn.shared.offline

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class EntryMappedFlow(
    private val source: Flow<SavedArticleStateRow?>,
    private val library: OfflineLibrary,
) : Flow<SavedArticle?> {

    override suspend fun collect(collector: FlowCollector<SavedArticle?>) {
        source.collect(EntryMappedCollector(collector, library))
    }
}
