package media.respawn.app.di

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Behaves like `filter { it }`: only `true` emissions pass through. Drops `false` values
// before collectors so no downstream sees the "off" state.
class BooleanFilterFlow(
    private val upstream: Flow<Boolean>,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // Only true values are emitted, so collectors never see false; upstream completion and
        // errors pass through unchanged.
        upstream.collect { if (it) collector.emit(it) }
    }
}
