package media.respawn.shared.offline

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

// Emits the saved article with this id for the owner; null when there is no owner.
private suspend fun OfflineLibrary.emitEntry(
    collector: FlowCollector<SavedArticle?>,
    owner: OfflineOwner?,
    id: String,
) {
    // emitAll suspends until the chosen flow completes.
    collector.emitAll(
        if (owner == null) {
            // Without an owner, a single null is emitted and the call returns.
            flowOf<SavedArticle?>(null)
        } else {
            EntryFlow(dao.observeSummary(owner.key, id), this)
        },
    )
}
