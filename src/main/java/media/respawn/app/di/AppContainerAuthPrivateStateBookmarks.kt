/*
 * Clears the container's bookmarks when private account state is wiped.
 */
package media.respawn.app.di

import media.respawn.shared.auth.PrivateAccountState

internal class AppContainerAuthPrivateStateBookmarks(
    private val container: AppContainer,
) : PrivateAccountState {
    override suspend fun clear() = container.bookmarks.clear()
}
