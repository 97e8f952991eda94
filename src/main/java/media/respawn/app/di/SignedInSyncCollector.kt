/*
 * On each emission, syncs the notification center only while the auth repository reports a
 * signed-in user. The Boolean itself is not read; the check uses the auth state at emit time.
 */
package media.respawn.app.di

import kotlinx.coroutines.flow.FlowCollector
import media.respawn.shared.auth.AuthState

internal class SignedInSyncCollector(
    private val container: AppContainer,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        if (container.authRepository.state.value is AuthState.SignedIn) {
            container.notifications.center.sync()
        }
    }
}
