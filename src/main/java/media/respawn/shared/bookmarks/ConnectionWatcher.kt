package media.respawn.shared.bookmarks

import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map
import media.respawn.shared.offline.NetworkConnection

/** Reacts to the network connection coming up. */
internal class ConnectionWatcher(private val bookmarks: Bookmarks) {
    /**
     * Requests a sync each time the connection changes from none to any
     * connection, and for a connection that is already up when watching starts.
     */
    suspend fun watch() {
        // Switching from one connection kind to another stays true and is dropped by
        // distinctUntilChanged, so only a change from none syncs.
        bookmarks.connection
            .map { it != NetworkConnection.None }
            .distinctUntilChanged()
            .filter { it }
            .collect { bookmarks.requestSync() }
    }
}
