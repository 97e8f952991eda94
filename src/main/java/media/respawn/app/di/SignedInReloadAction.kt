package media.respawn.app.di

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import media.respawn.shared.auth.AuthState

// Reloads the reader surfaces on main with the current signed-in flag.
internal class SignedInReloadAction(
    private val container: AppContainer,
    private val readerReloads: ReaderReloads,
) {
    suspend operator fun invoke() {
        // The flag is read before switching to the main thread.
        val signedIn = container.authRepository.state.value is AuthState.SignedIn
        // This passes the value read at invocation; a sign-in or sign-out after that read is not
        // reflected in this reload.
        withContext(Dispatchers.Main) {
            readerReloads.onReaderChanged(signedIn)
        }
    }
}
