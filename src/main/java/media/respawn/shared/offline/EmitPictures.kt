/*
 * Feeds the collector one article's picture map: a single empty map when there is no owner,
 * otherwise each mapped update of the owner's media rows for that id.
 */
package media.respawn.shared.offline

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

internal suspend fun FlowCollector<Map<String, String>>.emitPictures(
    owner: OfflineOwner?,
    library: OfflineLibrary,
    id: String,
) {
    emitAll(
        if (owner == null) {
            flowOf(emptyMap())
        } else {
            PicturesMappedFlow(library.dao.observeMedia(owner.key, id), library)
        },
    )
}
