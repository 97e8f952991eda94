/*
 * Passes only true values on to the wrapped Boolean collector; false emissions are dropped.
 */
package media.respawn.app.di

import kotlinx.coroutines.flow.FlowCollector

class BooleanFilterCollector(
    private val collector: FlowCollector<Boolean>,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        if (value) collector.emit(value)
    }
}
