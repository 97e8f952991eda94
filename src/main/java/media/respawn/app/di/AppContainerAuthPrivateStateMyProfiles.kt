/*
 * Clears container.myProfiles as one of the private account state hooks.
 */
package media.respawn.app.di

import media.respawn.shared.auth.PrivateAccountState

internal class AppContainerAuthPrivateStateMyProfiles(
    private val container: AppContainer,
) : PrivateAccountState {
    override suspend fun clear() = container.myProfiles.clear()
}
