package media.respawn.shared.bookmarks

import media.respawn.shared.offline.OfflineOwner
import media.respawn.shared.offline.offlineOwnerOf

/** Reacts to each new session generation. */
internal class SessionGenerationWatcher(private val bookmarks: Bookmarks) {
    /**
     * On every session generation the current offline owner decides what
     * happens: without an owner nothing is done, a guest's leftovers are
     * deleted, and an account requests a sync.
     */
    suspend fun watch() {
        bookmarks.sessionGeneration.collect {
            // The owner is read from the current auth state once per generation, so an auth change
            // without a new generation triggers nothing.
            when (offlineOwnerOf(bookmarks.authState.value)) {
                // With no owner, this generation is skipped.
                null -> return@collect
                OfflineOwner.Guest -> bookmarks.storing(
                    "Bookmarks: deleting a guest's leftovers failed",
                ) {
                    bookmarks.deleteGuestLeftovers()
                }
                OfflineOwner.Account -> {
                    bookmarks.requestSync()
                    return@collect
                }
            }
        }
    }
}
