/*
 * Forwards only Registered push registration states to the wrapped collector, narrowing their
 * type; any other state is dropped.
 */
package media.respawn.app.di

import kotlinx.coroutines.flow.FlowCollector
import media.respawn.shared.push.PushRegistrationState
import media.respawn.shared.push.PushRegistrationState.Registered

class RegisteredFilterCollector(
    private val collector: FlowCollector<Registered>,
) : FlowCollector<PushRegistrationState> {
    override suspend fun emit(value: PushRegistrationState) {
        if (value is Registered) collector.emit(value)
    }
}
