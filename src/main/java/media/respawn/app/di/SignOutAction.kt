package media.respawn.app.di

import media.respawn.shared.auth.SignOutResult

// Signs the user out through the auth service.
internal class SignOutAction(
    private val container: AppContainer,
) {
    /**
     * The service's result is returned unchanged; any thrown error reaches the caller.
     */
    suspend operator fun invoke(): SignOutResult = container.auth.signOut()
}
