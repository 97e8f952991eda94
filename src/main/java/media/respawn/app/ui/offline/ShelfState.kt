package media.respawn.app.ui.offline

import media.respawn.shared.bookmarks.BookmarkSync

/** The shelf's account line: whether the reader is signed in, the bookmark sync, and the pending count. */
internal data class ShelfState(val signedIn: Boolean, val sync: BookmarkSync, val pending: Int) {
    /** The sync line shows only for a signed-in reader whose sync is not idle. */
    val syncShown: Boolean get() = signedIn && sync != BookmarkSync.Idle
}
