/*
 * Four edit outcomes; only Saved and Closed carry data, a sequence number or a state.
 */
package media.respawn.shared.authoring.drafts

sealed interface DraftEdit {
    data class Saved(val seq: Long) : DraftEdit
    data object Missing : DraftEdit
    data class Closed(val state: DraftState) : DraftEdit
    data object Locked : DraftEdit
}
