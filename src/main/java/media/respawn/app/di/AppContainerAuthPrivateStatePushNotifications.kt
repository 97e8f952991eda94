/*
 * Clears container.pushNotifications on account wipe; the block body discards any result, so clear
 * returns Unit.
 */
package media.respawn.app.di

import media.respawn.shared.auth.PrivateAccountState

internal class AppContainerAuthPrivateStatePushNotifications(
    private val container: AppContainer,
) : PrivateAccountState {
    override suspend fun clear() {
        container.pushNotifications.clear()
    }
}
