/*
 * Adapts a media-row flow into picture maps; each collect collects the source once, routing every
 * list through a new PicturesMappedCollector.
 */
package media.respawn.shared.offline

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class PicturesMappedFlow(
    private val source: Flow<List<SavedMediaEntity>>,
    private val library: OfflineLibrary,
) : Flow<Map<String, String>> {

    override suspend fun collect(collector: FlowCollector<Map<String, String>>) {
        source.collect(PicturesMappedCollector(collector, library))
    }
}
