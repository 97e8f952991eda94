/*
 * Turns each list of saved media rows into a map from media key to file path under the library
 * root, keeping only rows whose status is "ready".
 */
package media.respawn.shared.offline

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.io.files.Path

internal class PicturesMappedCollector(
    private val collector: FlowCollector<Map<String, String>>,
    private val library: OfflineLibrary,
) : FlowCollector<List<SavedMediaEntity>> {

    override suspend fun emit(value: List<SavedMediaEntity>) {
        val ready = value.filter { it.status == "ready" }
        // If two ready rows share a mediaKey, associate keeps the later row's path.
        val pictures = ready.associate {
            it.mediaKey to Path(library.root, it.owner, it.articleId, it.fileName).toString()
        }
        collector.emit(pictures)
    }
}
