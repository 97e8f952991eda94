/*
 * Result of asking for a deletion code: sent, or failed with a reason.
 */
package media.respawn.shared.account

sealed interface DeletionCodeOutcome {
    data object Sent : DeletionCodeOutcome

    data class Failed(val failure: DeletionFailure) : DeletionCodeOutcome
}
