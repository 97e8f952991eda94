/*
 * Maps each emitted list of summary rows through the library's toSaved and forwards the mapped
 * list downstream.
 */
package media.respawn.shared.offline

import kotlinx.coroutines.flow.FlowCollector

internal class EntriesRowCollector<T>(
    private val downstream: FlowCollector<List<SavedArticle>>,
    private val library: OfflineLibrary,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // An empty row list is forwarded as an empty list.
        downstream.emit((value as List<SavedArticleSummaryRow>).map(library::toSaved))
    }
}
