package media.respawn.shared.authoring.drafts

/** Outcome of marking a gone draft for recreation from its last state. */
sealed interface Recreation {
    data object Recreated : Recreation
    data object Locked : Recreation
    data object Missing : Recreation
    /**
     * NotGone carries the draft's state; the other outcomes carry no data.
     */
    data class NotGone(val state: DraftState) : Recreation
}
