/*
 * Sealed set of four conflict outcomes; only NoConflict carries data, a DraftState.
 */
package media.respawn.shared.authoring.drafts

sealed interface ConflictChoice {
    data object Chosen : ConflictChoice

    data object Locked : ConflictChoice

    data object Missing : ConflictChoice

    data class NoConflict(val state: DraftState) : ConflictChoice
}
