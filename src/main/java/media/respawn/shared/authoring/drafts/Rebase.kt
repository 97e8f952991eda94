/*
 * A sealed set of rebase results, so a when over it must cover each case; only NoStateConflict
 * carries a value, the draft's state.
 */
package media.respawn.shared.authoring.drafts

/** Outcome of rebasing a draft. */
sealed interface Rebase {
    data object Rebased : Rebase
    data object Locked : Rebase
    data object Missing : Rebase
    data object Edited : Rebase

    data class NoStateConflict(val state: DraftState) : Rebase

    data object Conflict : Rebase
}
