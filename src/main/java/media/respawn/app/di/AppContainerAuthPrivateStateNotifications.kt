/*
 * Wipes private account state by delegating to the notifications component's clearPrivateState.
 */
package media.respawn.app.di

import media.respawn.shared.auth.PrivateAccountState

internal class AppContainerAuthPrivateStateNotifications(
    private val container: AppContainer,
) : PrivateAccountState {
    override suspend fun clear() = container.notifications.clearPrivateState()
}
