/*
 * Clears the container's feed when private account state is wiped.
 */
package media.respawn.app.di

import media.respawn.shared.auth.PrivateAccountState

internal class AppContainerAuthPrivateStateFeed(
    private val container: AppContainer,
) : PrivateAccountState {
    override suspend fun clear() = container.feed.clear()
}
