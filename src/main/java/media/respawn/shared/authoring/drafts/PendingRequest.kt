package media.respawn.shared.authoring.drafts

/**
 * A request for a draft that still has to be completed with the remote.
 */
sealed interface PendingRequest {
    /**
     * Create takes a key instead of a base revision; Write, Apply and Discard all carry one.
     */
    data class Create(val key: String, val snapshot: DraftSnapshot, val seq: Long) : PendingRequest

    data class Write(val baseRevision: String, val snapshot: DraftSnapshot, val seq: Long, val overwrite: Boolean) : PendingRequest

    data class Apply(val baseRevision: String, val snapshot: DraftSnapshot, val seq: Long) : PendingRequest

    data class Discard(val baseRevision: String, val seq: Long) : PendingRequest

    /**
     * Delete and Submit carry no seq, and Delete carries no base revision.
     */
    data object Delete : PendingRequest

    data class Submit(val baseRevision: String) : PendingRequest
}
