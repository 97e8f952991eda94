/*
 * Adapts the editor post endpoints to the draft transport operations. Outgoing snapshots are
 * decoded with PostDraftFormat into PostContent and turned into create or write inputs. Every post
 * the server sends back, whether saved, discarded, read or returned as a conflict copy, is turned
 * by remoteOf into a RemoteDraft that holds its revision and its re-encoded content. ApiResult
 * failures are returned unchanged. Guarded results keep their error and reason while their done
 * and current values are converted.
 */
package media.respawn.shared.authoring.post

import media.respawn.shared.api.PostStatusId
import media.respawn.shared.api.models.BlocksDocumentInput
import media.respawn.shared.api.models.EditorPost
import media.respawn.shared.api.models.PostCreateInput
import media.respawn.shared.api.models.PostSaveResult
import media.respawn.shared.api.models.PostWriteInput
import media.respawn.shared.authoring.EditorPostsApi
import media.respawn.shared.authoring.drafts.CreatedDraft
import media.respawn.shared.authoring.drafts.DraftSnapshot
import media.respawn.shared.authoring.drafts.LiveDraftTransport
import media.respawn.shared.authoring.drafts.RemoteDraft
import media.respawn.shared.authoring.drafts.SavedDraft
import media.respawn.shared.authoring.drafts.SubmissionOutcome
import media.respawn.shared.net.ApiResult
import media.respawn.shared.net.ConflictCurrent
import media.respawn.shared.net.Guarded

/** Transforma el valor de un éxito; un fallo pasa tal cual. */
private fun <T, R> ApiResult<T>.map(transform: (T) -> R): ApiResult<R> = when (this) {
    is ApiResult.Success -> ApiResult.Success(transform(value))
    is ApiResult.Failure -> this
}

/** Transforma el valor hecho con [done] y el valor actual de cualquier conflicto con [current]. */
private fun <T, C, R, D> Guarded<T, C>.mapBoth(done: (T) -> R, current: (C) -> D): Guarded<R, D> = when (this) {
    is Guarded.Done -> Guarded.Done(done(value))
    is Guarded.RevisionConflict -> Guarded.RevisionConflict(error, current(this.current))
    is Guarded.OtherConflict -> Guarded.OtherConflict(
        error,
        reason,
        when (val present = this.current) {
            ConflictCurrent.Absent -> ConflictCurrent.Absent
            is ConflictCurrent.Present -> ConflictCurrent.Present(current(present.value))
        },
    )
}

/**
 * The server round trip of post drafts: the authoring operations over the post editor
 * endpoints, with every received server copy re-encoded in [PostDraftFormat].
 */
class PostDraftTransport(private val posts: EditorPostsApi) : LiveDraftTransport {

    /**
     * The snapshot is decoded before the call, so an unsupported format throws and no request is
     * made. The success value is wrapped: its inner value is the created post, and its replay flag
     * is copied into CreatedDraft with the new server id and remote copy.
     */
    override suspend fun create(idempotencyKey: String, snapshot: DraftSnapshot): ApiResult<CreatedDraft> =
        when (val created = posts.create(idempotencyKey, content(snapshot).toCreateInput())) {
            is ApiResult.Success ->
                ApiResult.Success(
                    CreatedDraft(created.value.value.id, remoteOf(created.value.value), created.value.replay)
                )
            is ApiResult.Failure -> created
        }

    /**
     * Autosave path. overwrite.takeIf { it } turns true into true and false into null. For
     * example, overwrite=false sends force=null, so an explicit false is never sent.
     */
    override suspend fun write(
        serverId: String,
        baseRevision: String,
        snapshot: DraftSnapshot,
        overwrite: Boolean,
    ): ApiResult<Guarded<SavedDraft, RemoteDraft>> =
        when (
            val saved =
                posts.autosave(
                    serverId,
                    content(snapshot).toWriteInput(baseRevision, overwrite.takeIf { it }),
                )
        ) {
            is ApiResult.Success -> ApiResult.Success(saved.value.mapSaved())
            is ApiResult.Failure -> saved
        }

    /**
     * Explicit save path through posts.save. It builds PostWriteInput without overwrite, so that
     * field keeps its constructor default. Like write, the reply goes through mapSaved.
     */
    override suspend fun apply(
        serverId: String,
        baseRevision: String,
        snapshot: DraftSnapshot,
    ): ApiResult<Guarded<SavedDraft, RemoteDraft>> {
        // Throws IllegalStateException for an unsupported format or a read-only body, before any
        // request is sent.
        val content = content(snapshot)
        val input =
            PostWriteInput(
                baseRevision = baseRevision,
                fields = content.fields.toInput(),
                body = content.bodyInput(),
            )
        return when (val saved = posts.save(serverId, input)) {
            is ApiResult.Success -> ApiResult.Success(saved.value.mapSaved())
            is ApiResult.Failure -> saved
        }
    }

    /**
     * The server returns a post both on success and as a conflict copy, so mapPost re-encodes both
     * sides into RemoteDraft.
     */
    override suspend fun discard(serverId: String, baseRevision: String): ApiResult<Guarded<RemoteDraft, RemoteDraft>> =
        when (val discarded = posts.discardDraft(serverId, baseRevision)) {
            is ApiResult.Success -> ApiResult.Success(discarded.value.mapPost())
            is ApiResult.Failure -> discarded
        }

    /**
     * On Done, only the returned post's status matters: outcomeOf turns it into a
     * SubmissionOutcome. Conflict copies are re-encoded like those of the other operations.
     */
    override suspend fun submit(
        serverId: String,
        baseRevision: String,
    ): ApiResult<Guarded<SubmissionOutcome, RemoteDraft>> =
        when (val submission = posts.submit(serverId, baseRevision)) {
            is ApiResult.Success ->
                ApiResult.Success(
                    when (val value = submission.value) {
                        is Guarded.Done -> Guarded.Done(value.value.outcomeOf())
                        is Guarded.RevisionConflict ->
                            Guarded.RevisionConflict(value.error, remoteOf(value.current))
                        is Guarded.OtherConflict ->
                            Guarded.OtherConflict(
                                value.error,
                                value.reason,
                                when (val current = value.current) {
                                    // An absent conflict copy stays absent because there is
                                    // nothing to re-encode.
                                    ConflictCurrent.Absent -> ConflictCurrent.Absent
                                    is ConflictCurrent.Present -> ConflictCurrent.Present(remoteOf(current.value))
                                },
                            )
                    },
                )
            is ApiResult.Failure -> submission
        }

    /**
     * Passed straight through, because a Unit result needs no conversion.
     */
    override suspend fun delete(serverId: String): ApiResult<Unit> = posts.delete(serverId)

    /**
     * A successful read becomes a RemoteDraft through the same re-encoding as conflict copies.
     */
    override suspend fun read(serverId: String): ApiResult<RemoteDraft> =
        when (val post = posts.read(serverId)) {
            is ApiResult.Success -> ApiResult.Success(remoteOf(post.value))
            is ApiResult.Failure -> post
        }

    /**
     * Kept in the companion so a RemoteDraft can be built from an EditorPost without a transport
     * instance.
     */
    companion object {
        /** The received server copy re-encoded in [PostDraftFormat]. */
        fun remoteOf(post: EditorPost): RemoteDraft =
            RemoteDraft(post.revision, PostDraftFormat.encode(PostContent.of(post)))
    }

    /** Maps the post's status after a submission to its outcome. */
    private fun EditorPost.outcomeOf(): SubmissionOutcome =
        when (PostStatusId.fromRaw(status)) {
            // A post that is published right after submission maps to Published.
            PostStatusId.Published -> SubmissionOutcome.Published
            // A pending status means the post waits for moderation.
            PostStatusId.Pending -> SubmissionOutcome.Moderation
            PostStatusId.Scheduled -> SubmissionOutcome.Scheduled
            // Draft, Rejected and any raw status that fromRaw does not recognise all map to
            // Unknown, so the caller gets no specific outcome for them.
            PostStatusId.Draft, PostStatusId.Rejected, is PostStatusId.Unknown -> SubmissionOutcome.Unknown
        }

    /** The decoded content of the [snapshot]; an unsupported draft is never sent. */
    private fun content(snapshot: DraftSnapshot): PostContent =
        when (val read = PostDraftFormat.decode(snapshot)) {
            is PostDraftRead.Read -> read.content
            is PostDraftRead.UnsupportedFormat -> error("A post draft of format ${read.format} is never sent")
        }

    /**
     * A null force leaves overwrite unset in the request, which is why write passes null instead
     * of false.
     */
    private fun PostContent.toWriteInput(baseRevision: String, force: Boolean?): PostWriteInput =
        PostWriteInput(
            baseRevision = baseRevision,
            overwrite = force,
            fields = fields.toInput(),
            body = bodyInput(),
        )

    /**
     * Has no base revision because no server copy exists yet when a draft is created.
     */
    private fun PostContent.toCreateInput(): PostCreateInput =
        PostCreateInput(
            fields = fields.toInput(),
            body = bodyInput(),
        )

    /**
     * Every write path (create, write and apply) reaches this function. A ReadOnly body throws, so
     * read-only content is never sent.
     */
    private fun PostContent.bodyInput(): BlocksDocumentInput =
        when (val opened = body) {
            is OpenedBody.Editable -> opened.document.toBodyInput()
            is OpenedBody.ReadOnly -> error("A read-only post body is never written")
        }

    /**
     * On success, only the saved post's revision is kept, because the local snapshot is already
     * the content. Conflicts carry the server's current post, which is re-encoded so the caller
     * can compare or restore it.
     */
    private fun Guarded<PostSaveResult, EditorPost>.mapSaved(): Guarded<SavedDraft, RemoteDraft> =
        when (this) {
            is Guarded.Done -> Guarded.Done(SavedDraft(value.post.revision))
            is Guarded.RevisionConflict -> Guarded.RevisionConflict(error, remoteOf(current))
            is Guarded.OtherConflict ->
                Guarded.OtherConflict(
                    error,
                    reason,
                    when (val post = current) {
                        // An OtherConflict may carry no current post. Absent is passed on as it
                        // is.
                        ConflictCurrent.Absent -> ConflictCurrent.Absent
                        is ConflictCurrent.Present -> ConflictCurrent.Present(remoteOf(post.value))
                    },
                )
        }

    /**
     * Used by discard, where the done value is itself a full post, unlike save, which returns only
     * a revision.
     */
    private fun Guarded<EditorPost, EditorPost>.mapPost(): Guarded<RemoteDraft, RemoteDraft> =
        when (this) {
            is Guarded.Done -> Guarded.Done(remoteOf(value))
            is Guarded.RevisionConflict -> Guarded.RevisionConflict(error, remoteOf(current))
            is Guarded.OtherConflict ->
                Guarded.OtherConflict(
                    error,
                    reason,
                    when (val post = current) {
                        ConflictCurrent.Absent -> ConflictCurrent.Absent
                        is ConflictCurrent.Present -> ConflictCurrent.Present(remoteOf(post.value))
                    },
                )
        }
}
