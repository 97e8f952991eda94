/*
 * Clears the container's participation state as one private account state hook.
 */
package media.respawn.app.di

import media.respawn.shared.auth.PrivateAccountState

internal class AppContainerAuthPrivateStateParticipation(
    private val container: AppContainer,
) : PrivateAccountState {
    override suspend fun clear() = container.participation.clear()
}
