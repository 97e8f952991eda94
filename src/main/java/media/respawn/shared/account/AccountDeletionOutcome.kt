/*
 * Result of a deletion attempt: either deleted, noting failed cleanup, or failed with a reason.
 */
package media.respawn.shared.account

sealed interface AccountDeletionOutcome {
    data class Deleted(
        val cleanupFailed: Boolean,
    ) : AccountDeletionOutcome

    data class Failed(
        val failure: DeletionFailure,
    ) : AccountDeletionOutcome
}
