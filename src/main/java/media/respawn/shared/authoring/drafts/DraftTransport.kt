package media.respawn.shared.authoring.drafts

import media.respawn.shared.net.ApiResult
import media.respawn.shared.net.Guarded

interface DraftTransport {
    /**
     * Create is the only call keyed by an idempotency key rather than a server id.
     */
    suspend fun create(idempotencyKey: String, snapshot: DraftSnapshot): ApiResult<CreatedDraft>
    suspend fun read(serverId: String): ApiResult<RemoteDraft>
    /**
     * Both baseRevision and overwrite are required; callers must always state whether to
     * overwrite.
     */
    suspend fun write(
        serverId: String,
        baseRevision: String,
        snapshot: DraftSnapshot,
        overwrite: Boolean,
    ): ApiResult<Guarded<SavedDraft, RemoteDraft>>

    /**
     * `out` lets implementations return a Guarded over any SubmissionOutcome subtype.
     */
    suspend fun submit(
        serverId: String,
        baseRevision: String,
    ): ApiResult<Guarded<out SubmissionOutcome, RemoteDraft>>
    /**
     * Delete sends only the server id, with no base revision.
     */
    suspend fun delete(serverId: String): ApiResult<Unit>

    /** Whether the given snapshot is saved automatically; true unless overridden. */
    fun autosaves(snapshot: DraftSnapshot): Boolean = true

    /** The snapshot to send in place of [snapshot]; unchanged unless overridden. */
    fun asNew(snapshot: DraftSnapshot): DraftSnapshot = snapshot
}
