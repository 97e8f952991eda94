/*
 * Closed set of four results; only Closing carries a DraftState.
 */
package media.respawn.shared.authoring.drafts

sealed interface LocalDrop {
    data object Locked : LocalDrop

    data class Closing(val state: DraftState) : LocalDrop

    data object Missing : LocalDrop

    data object Dropped : LocalDrop
}
