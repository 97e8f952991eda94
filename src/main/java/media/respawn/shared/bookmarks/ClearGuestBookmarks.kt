package media.respawn.shared.bookmarks

import kotlinx.coroutines.sync.withLock

import media.respawn.shared.offline.OfflineOwner
import media.respawn.shared.offline.offlineOwnerOf

/** Under the lock, forgets the stored bookmarks while the offline owner is the guest. */
internal suspend fun Bookmarks.clearGuestBookmarks() {
    lock.withLock {
        // Check and forget share one lock hold; other owners leave storage untouched.
        if (offlineOwnerOf(authState.value) == OfflineOwner.Guest) forget()
    }
}
