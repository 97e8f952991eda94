/*
 * On every emission, tells the container's features, in a fixed order, that the network is
 * available; the Boolean itself is not read. Some features are notified off the main dispatcher
 * and some on it, and auth is checked last.
 */
package media.respawn.app.di

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext
import media.respawn.shared.auth.AuthState
import media.respawn.shared.comments.LatestCommentsLoad

internal class NetworkAvailableCollector(
    private val container: AppContainer,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        container.startup.onNetworkAvailable()
        container.feed.onNetworkAvailable()
        // These calls run on the main dispatcher, and emit suspends until they finish, so
        // engagement is notified only afterwards.
        withContext(Dispatchers.Main) {
            container.discovery.onNetworkAvailable()
            container.profiles.onNetworkAvailable()
            container.quizzes.onNetworkAvailable()
            container.games.onNetworkAvailable()
            container.comments.onNetworkAvailable()
            val latestComments = container.latestComments
            // Latest comments reload only when their last load failed; any other state is left
            // alone.
            if (latestComments.state.value is LatestCommentsLoad.Failed) latestComments.refresh()
        }
        container.engagement.onNetworkAvailable()
        // The auth state is read once, after every feature above has been notified.
        val state = container.authRepository.state.value
        // A signed-in session without a loaded account is refreshed once the network is back.
        if (state is AuthState.SignedIn && state.account == null) container.authRepository.refreshSession()
    }
}
