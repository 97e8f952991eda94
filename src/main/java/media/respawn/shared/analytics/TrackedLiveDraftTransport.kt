/*
 * Wraps a live-config draft transport so that its submissions feed analytics, while apply, discard
 * and the ordinary draft operations behave exactly as the wrapped transport's do. Control always
 * passes to the delegate first. Only submit then routes the delegate's result through
 * trackedSubmission with this wrapper's kind and analytics. No state is kept here, so any ordering
 * rules between apply, discard and submit come from the delegate.
 */
package media.respawn.shared.analytics

import media.respawn.shared.authoring.drafts.CreatedDraft
import media.respawn.shared.authoring.drafts.DraftKind
import media.respawn.shared.authoring.drafts.DraftSnapshot
import media.respawn.shared.authoring.drafts.LiveDraftTransport
import media.respawn.shared.authoring.drafts.RemoteDraft
import media.respawn.shared.authoring.drafts.SavedDraft
import media.respawn.shared.authoring.drafts.SubmissionOutcome
import media.respawn.shared.net.ApiResult
import media.respawn.shared.net.Guarded

/**
 * Decorates a [LiveDraftTransport] — the live-config variant of [TrackedDraftTransport],
 * forwarding every call to [delegate] and passing only the **submit** result through
 * [trackedSubmission]. Apply / discard are forwarded straight through.
 */
class TrackedLiveDraftTransport(
    private val delegate: LiveDraftTransport,
    private val kind: DraftKind,
    private val analytics: Analytics,
) : LiveDraftTransport {

    /**
     * This follows the same tracking path as the plain transport's submit. The full ApiResult,
     * whether it succeeded or not, goes through trackedSubmission after the delegate returns.
     */
    override suspend fun submit(
        serverId: String,
        baseRevision: String,
    ): ApiResult<Guarded<SubmissionOutcome, RemoteDraft>> =
        delegate.submit(serverId, baseRevision).trackedSubmission(kind, analytics)

    override suspend fun apply(
        serverId: String,
        baseRevision: String,
        snapshot: DraftSnapshot,
    ): ApiResult<Guarded<SavedDraft, RemoteDraft>> =
        delegate.apply(serverId, baseRevision, snapshot)

    /**
     * Discard returns a Guarded with RemoteDraft on both sides and is not tracked, so discarding
     * live changes produces no analytics event from this wrapper.
     */
    override suspend fun discard(
        serverId: String,
        baseRevision: String,
    ): ApiResult<Guarded<RemoteDraft, RemoteDraft>> =
        delegate.discard(serverId, baseRevision)

    override suspend fun create(
        idempotencyKey: String,
        snapshot: DraftSnapshot,
    ): ApiResult<CreatedDraft> = delegate.create(idempotencyKey, snapshot)

    override suspend fun read(serverId: String): ApiResult<RemoteDraft> = delegate.read(serverId)

    override suspend fun write(
        serverId: String,
        baseRevision: String,
        snapshot: DraftSnapshot,
        overwrite: Boolean,
    ): ApiResult<Guarded<SavedDraft, RemoteDraft>> =
        delegate.write(serverId, baseRevision, snapshot, overwrite)

    override suspend fun delete(serverId: String): ApiResult<Unit> = delegate.delete(serverId)

    override fun autosaves(snapshot: DraftSnapshot): Boolean = delegate.autosaves(snapshot)

    override fun asNew(snapshot: DraftSnapshot): DraftSnapshot = delegate.asNew(snapshot)
}
