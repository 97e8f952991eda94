/*
 * Wraps a draft transport so that submissions are reported to analytics without changing how
 * callers use the transport. Every call goes to the wrapped transport first. The submit result is
 * then fed through trackedSubmission with the fixed kind and analytics sink, while every other
 * call returns the delegate's value directly. The wrapper keeps no state of its own, so any
 * required call order comes from the delegate.
 */
package media.respawn.shared.analytics

import media.respawn.shared.authoring.drafts.CreatedDraft
import media.respawn.shared.authoring.drafts.DraftKind
import media.respawn.shared.authoring.drafts.DraftSnapshot
import media.respawn.shared.authoring.drafts.DraftTransport
import media.respawn.shared.authoring.drafts.RemoteDraft
import media.respawn.shared.authoring.drafts.SavedDraft
import media.respawn.shared.authoring.drafts.SubmissionOutcome
import media.respawn.shared.net.ApiResult
import media.respawn.shared.net.Guarded

/**
 * Decorates a [DraftTransport], forwarding every call to [delegate]. Only the **submit** result is
 * passed through [trackedSubmission] to publish analytics for [kind]; everything else is
 * forwarded unchanged.
 */
class TrackedDraftTransport(
    private val delegate: DraftTransport,
    private val kind: DraftKind,
    private val analytics: Analytics,
) : DraftTransport {

    /**
     * The delegate call finishes before tracking runs, and the whole ApiResult goes to
     * trackedSubmission, not just a success value. The caller receives whatever trackedSubmission
     * returns.
     */
    override suspend fun submit(
        serverId: String,
        baseRevision: String,
    ): ApiResult<Guarded<SubmissionOutcome, RemoteDraft>> =
        delegate.submit(serverId, baseRevision).trackedSubmission(kind, analytics)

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
