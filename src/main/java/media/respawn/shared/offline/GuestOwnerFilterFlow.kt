package media.respawn.shared.offline

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * The owner flow, passing on only the guest user
 *
 * @property source the unfiltered flow of the current owner
 */
class GuestOwnerFilterFlow(private val source: Flow<OfflineOwner>) : Flow<OfflineOwner> {

    /**
     * Filtering runs inside the source's own collect, so no extra coroutine or buffer is added.
     */
    override suspend fun collect(collector: FlowCollector<OfflineOwner>) =
        source.collect(GuestOwnerFilterCollector(collector))
}
