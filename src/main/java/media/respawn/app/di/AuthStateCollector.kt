/*
 * Mirrors each AuthState into two container holders: a signed-in flag and the matching Reporter.
 */
package media.respawn.app.di

import kotlinx.coroutines.flow.FlowCollector
import media.respawn.app.ui.reports.Reporter
import media.respawn.shared.auth.AuthState

internal class AuthStateCollector(
    private val container: AppContainer,
) : FlowCollector<AuthState> {
    override suspend fun emit(value: AuthState) {
        val signedIn = value is AuthState.SignedIn
        // The flag and the reporter both come from one check, so after each emit they agree.
        container.readerSignedIn.value = signedIn
        // Every auth state but SignedIn maps to Reporter.Guest.
        container.reporter.value = if (signedIn) Reporter.SignedIn(value.userId) else Reporter.Guest
    }
}
