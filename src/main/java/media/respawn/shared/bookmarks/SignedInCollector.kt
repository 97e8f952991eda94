package media.respawn.shared.bookmarks

import kotlinx.coroutines.flow.FlowCollector

import media.respawn.shared.auth.AuthState

/** Maps the auth state down to the signed-in boolean. */
internal class SignedInCollector(
    private val downstream: FlowCollector<Boolean>,
) : FlowCollector<AuthState> {
    override suspend fun emit(value: AuthState) {
        // Every state other than SignedIn maps to false; repeated states pass through unfiltered.
        downstream.emit(value is AuthState.SignedIn)
    }
}
