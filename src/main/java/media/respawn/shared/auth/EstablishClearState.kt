/*
 * Clears private auth state on each invocation by delegating straight to the repository's
 * clearPrivateState.
 */
package media.respawn.shared.auth

internal class EstablishClearState(
    private val repository: AuthRepository,
) {
    suspend operator fun invoke() {
        repository.clearPrivateState()
    }
}
