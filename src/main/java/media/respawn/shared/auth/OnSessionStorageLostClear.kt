/*
 * Clears private auth state each time it is invoked, through the repository's clearPrivateState.
 */
package media.respawn.shared.auth

internal class OnSessionStorageLostClear(
    private val repository: AuthRepository,
) {
    suspend operator fun invoke() {
        repository.clearPrivateState()
    }
}
