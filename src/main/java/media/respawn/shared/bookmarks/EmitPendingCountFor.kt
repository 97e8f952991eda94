/*
 * Picks the pending-count source by sign-in state: PendingMappedFlow over the DAO's observed rows,
 * or a single zero.
 */
package media.respawn.shared.bookmarks

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

/** Emits the pending count while [signedIn], otherwise zero. */
internal suspend fun Bookmarks.emitPendingCountFor(
    collector: FlowCollector<Int>,
    signedIn: Boolean,
) {
    val flow = if (signedIn) {
        PendingMappedFlow(dao.observeAll())
    } else {
        flowOf(0)
    }
    // Suspends until the chosen flow completes.
    collector.emitAll(flow)
}
