package media.respawn.shared.offline

import kotlinx.coroutines.flow.FlowCollector

// Maps the joined row, or null, to a SavedArticle and passes it downstream.
internal class EntryRowCollector<T>(
    private val downstream: FlowCollector<SavedArticle?>,
    private val library: OfflineLibrary,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // A null row means no saved article and reaches downstream as null without calling
        // toSaved.
        downstream.emit((value as SavedArticleSummaryRow?)?.let(library::toSaved))
    }
}
