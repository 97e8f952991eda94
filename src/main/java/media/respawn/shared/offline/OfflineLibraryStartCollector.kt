package media.respawn.shared.offline

import kotlinx.coroutines.flow.FlowCollector

/**
 * Deletes the articles saved for the account each time the owner it collects becomes the guest.
 *
 * @property library the library
 */
internal class OfflineLibraryStartCollector(
    private val library: OfflineLibrary,
) : FlowCollector<OfflineOwner> {

    /**
     * Any emission deletes, whatever the owner; a failed delete is reported and the collection
     * continues.
     */
    override suspend fun emit(owner: OfflineOwner) {
        library.storing("Offline library: deleting the account's articles failed") {
            library.deleteAccountArticles()
        }
    }
}
