/*
 * Three outcomes of reaching a draft; only Open carries the draft itself.
 */
package media.respawn.shared.authoring.drafts

sealed interface DraftAccess {
    data class Open(val draft: Draft) : DraftAccess
    data object Locked : DraftAccess
    data object Missing : DraftAccess
}
