/*
 * Clears private quiz state by calling clearPrivateState on Dispatchers.Main; clear suspends until
 * that main-thread call completes.
 */
package media.respawn.app.di

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import media.respawn.shared.auth.PrivateAccountState

internal class AppContainerAuthPrivateStateQuizzes(
    private val container: AppContainer,
) : PrivateAccountState {
    override suspend fun clear() = withContext(Dispatchers.Main) { container.quizzes.clearPrivateState() }
}
