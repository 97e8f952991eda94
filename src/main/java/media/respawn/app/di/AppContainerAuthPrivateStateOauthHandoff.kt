/*
 * Clears private account state for this hook by cancelling the container's OAuth handoff.
 */
package media.respawn.app.di

import media.respawn.shared.auth.PrivateAccountState

internal class AppContainerAuthPrivateStateOauthHandoff(
    private val container: AppContainer,
) : PrivateAccountState {
    override suspend fun clear() = container.oauthHandoff.cancel()
}
