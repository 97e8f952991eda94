/*
 * Clears private account state by closing the own-profile editor on Dispatchers.Main; clear
 * suspends until that call finishes.
 */
package media.respawn.app.di

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import media.respawn.shared.auth.PrivateAccountState

internal class AppContainerAuthPrivateStateOwnProfile(
    private val container: AppContainer,
) : PrivateAccountState {
    override suspend fun clear() = withContext(Dispatchers.Main) { container.ownProfile.closeEditor() }
}
