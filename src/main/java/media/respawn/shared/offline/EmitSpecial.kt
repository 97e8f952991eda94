/*
 * Feeds the collector saved articles: one empty list when owner is null, otherwise every mapped
 * update of the owner's summaries.
 */
package media.respawn.shared.offline

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

internal suspend fun FlowCollector<List<SavedArticle>>.emitSpecial(
    owner: OfflineOwner?,
    library: OfflineLibrary,
) {
    emitAll(
        if (owner == null) flowOf(emptyList()) else
            EntriesMappedFlow(library.dao.observeSummaries(owner.key), library),
    )
}
