/*
 * Clears the container's offline component during private account state cleanup.
 */
package media.respawn.app.di

import media.respawn.shared.auth.PrivateAccountState

internal class AppContainerAuthPrivateStateOffline(
    private val container: AppContainer,
) : PrivateAccountState {
    override suspend fun clear() = container.offline.clear()
}
