/*
 * Forwards a session revocation, with its possibly null rejected token, from the network layer to
 * the container's auth repository.
 */
package media.respawn.app.di

import media.respawn.shared.net.SessionRevocationListener

internal class AppContainerApiClientSessionRevocationListener(
    private val container: AppContainer,
) : SessionRevocationListener {
    override suspend fun onSessionRevoked(rejectedToken: String?) = container.authRepository.onSessionRevoked(rejectedToken)
}
