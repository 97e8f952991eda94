/*
 * Extends DraftTransport with apply and discard, each taking a server id and base revision and
 * returning a Guarded result wrapped in ApiResult.
 */
package media.respawn.shared.authoring.drafts

import media.respawn.shared.net.ApiResult
import media.respawn.shared.net.Guarded

interface LiveDraftTransport : DraftTransport {
    suspend fun apply(
        serverId: String,
        baseRevision: String,
        snapshot: DraftSnapshot,
    ): ApiResult<Guarded<SavedDraft, RemoteDraft>>

    /**
     * Unlike apply, discard sends no snapshot and carries RemoteDraft on both Guarded type
     * parameters.
     */
    suspend fun discard(serverId: String, baseRevision: String): ApiResult<Guarded<RemoteDraft, RemoteDraft>>
}
