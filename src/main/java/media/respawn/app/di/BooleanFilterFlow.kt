/*
 * Each collect re-collects the upstream flow through a BooleanFilterCollector, so callers receive
 * only its true values.
 */
package media.respawn.app.di

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class BooleanFilterFlow(private val flow: Flow<Boolean>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) =
        flow.collect(BooleanFilterCollector(collector))
}
