package media.respawn.shared.offline

import kotlinx.coroutines.flow.FlowCollector

/**
 * A collector passing on only the guest owner.
 *
 * @property collector the downstream collector
 */
internal class GuestOwnerFilterCollector(
    private val collector: FlowCollector<OfflineOwner>,
) : FlowCollector<OfflineOwner> {

    override suspend fun emit(owner: OfflineOwner) {
        // Account owners are dropped silently, and repeated guest values each pass through.
        if (owner == OfflineOwner.Guest) collector.emit(owner)
    }
}
