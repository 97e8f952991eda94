/*
 * Turns an auth-state flow into a boolean flow by wrapping each collector, so every state emits
 * whether it is SignedIn.
 */
package media.respawn.shared.bookmarks

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

import media.respawn.shared.auth.AuthState

/** True while the session is signed in. */
internal class SignedInFlow(private val source: Flow<AuthState>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        source.collect(SignedInCollector(collector))
    }
}
