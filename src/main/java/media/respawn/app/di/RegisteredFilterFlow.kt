/*
 * Turns a PushRegistrationState flow into a Flow<Registered>: each collect runs the upstream
 * through a RegisteredFilterCollector, which passes on only Registered values.
 */
package media.respawn.app.di

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import media.respawn.shared.push.PushRegistrationState
import media.respawn.shared.push.PushRegistrationState.Registered

class RegisteredFilterFlow(
    private val flow: Flow<PushRegistrationState>,
) : Flow<Registered> {
    override suspend fun collect(collector: FlowCollector<Registered>) =
        flow.collect(RegisteredFilterCollector(collector))
}
