package media.respawn.shared.offline

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import media.respawn.shared.auth.AuthState

/**
 * The offline library. Library maintenance runs in coroutines launched from
 * [start]; the sweep is serialized through [lock].
 */
class OfflineLibrary internal constructor(
    private val media: OfflineMediaDirectory,
    private val items: OfflineItemStore,
    private val download: DownloadService,
    private val authState: Flow<AuthState>,
    private val admission: PlaybackAdmission,
    private val connection: StateFlow<NetworkConnection>,
    private val scope: CoroutineScope,
) {
    /**
     * [start] launches several collectors that run concurrently, so library
     * operations serialize through one mutex.
     */
    private val lock = Mutex()

    private val owners = authState.map { offlineOwnerOf(it) }

    /**
     * Begin the coroutine lifecycles that keep the library consistent:
     *  - sweep the library under [lock];
     *  - resume whenever the network connection changes;
     *  - recheck the library and run pending work;
     *  - delete the account's offline content once the owner is no longer
     *    the account.
     */
    fun start() {
        scope.launch {
            storing("Offline library: sweep failed") {
                lock.withLock { sweep() }
            }
            // Launched only after the sweep above returns, so connection handling and rechecks
            // never overlap the initial sweep.
            launch {
                // A StateFlow delivers its current value first, so this also runs once for the
                // connection present at start.
                connection.collect {
                    storing("Offline library: resuming on $it failed") {
                        onConnection(it)
                    }
                }
            }
            launch {
                // Pending items run only after the recheck returns, in this same coroutine.
                storing("Offline library: recheck failed") { recheck() }
                storing("Offline library: running pending items failed") { runPending() }
            }
        }
        scope.launch {
            // Fires on every non-Account emission, including the first and any repeats, so
            // deletion can run more than once.
            owners.filter { it != OfflineOwner.Account }.collect {
                storing("Offline library: deleting account content failed") {
                    deleteOwner(OfflineOwner.Account)
                }
            }
        }
    }
}
