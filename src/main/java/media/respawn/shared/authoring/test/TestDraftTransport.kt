/*
 * Adapts the generic draft transport to the tests editor API. Each operation turns a DraftSnapshot
 * into a test document through TestEditorFormat, calls the matching API endpoint, and maps the
 * returned test models into CreatedDraft, SavedDraft, SubmissionOutcome or RemoteDraft. Successful
 * results are rewrapped, while failures are returned unchanged. Save and submit responses share
 * the guarded helper, which keeps a conflict's error and reason and converts the server's current
 * test into a RemoteDraft. The class holds no state beyond the API.
 */
package media.respawn.shared.authoring.test

import media.respawn.shared.api.TestStatusId
import media.respawn.shared.api.models.EditorTest
import media.respawn.shared.api.models.TestSaveResult
import media.respawn.shared.authoring.EditorTestsApi
import media.respawn.shared.authoring.drafts.CreatedDraft
import media.respawn.shared.authoring.drafts.DraftSnapshot
import media.respawn.shared.authoring.drafts.DraftTransport
import media.respawn.shared.authoring.drafts.RemoteDraft
import media.respawn.shared.authoring.drafts.SavedDraft
import media.respawn.shared.authoring.drafts.SubmissionOutcome
import media.respawn.shared.net.ApiResult
import media.respawn.shared.net.ConflictCurrent
import media.respawn.shared.net.Guarded

/**
 * The [DraftTransport] for tests, backed by [EditorTestsApi].
 */
class TestDraftTransport(private val api: EditorTestsApi) : DraftTransport {

    override suspend fun create(
        idempotencyKey: String,
        snapshot: DraftSnapshot,
    ): ApiResult<CreatedDraft> {
        // The idempotency key goes to the API untouched. The success branch unwraps two layers
        // (Success, then the inner value) to build CreatedDraft from the test's id, its remote
        // form and the response's replay flag.
        val created = api.create(idempotencyKey, TestEditorFormat.document(snapshot).toCreateInput())
        return when (created) {
            is ApiResult.Success -> ApiResult.Success(
                CreatedDraft(
                    created.value.value.id,
                    created.value.value.toRemoteDraft(),
                    created.value.replay,
                ),
            )
            is ApiResult.Failure -> created
        }
    }

    override suspend fun write(
        serverId: String,
        baseRevision: String,
        snapshot: DraftSnapshot,
        overwrite: Boolean,
    ): ApiResult<Guarded<SavedDraft, RemoteDraft>> {
        val document = TestEditorFormat.document(snapshot)
        // The base revision and overwrite flag travel inside the write input. The endpoint is
        // chosen from the snapshot's own status, not from a parameter.
        val input = document.toWriteInput(baseRevision, overwrite)
        // A published test goes through save; every other status through saveDraft.
        val result = if (document.status == TestStatus.Published) api.save(serverId, input)
        else api.saveDraft(serverId, input)
        // On success only the new revision is kept, and the caller uses it as the next base
        // revision; conflicts are mapped by guarded.
        return result.guarded { SavedDraft(it.test.revision) }
    }

    /**
     * Submission's outcome is read from the status of the test the server returns after
     * submitting.
     */
    override suspend fun submit(
        serverId: String,
        baseRevision: String,
    ): ApiResult<Guarded<SubmissionOutcome, RemoteDraft>> =
        api.submit(serverId, baseRevision).guarded { saved ->
            when (TestStatusId.fromRaw(saved.test.status)) {
                TestStatusId.Published -> SubmissionOutcome.Published
                // A test left pending after submission is reported as awaiting moderation.
                TestStatusId.Pending -> SubmissionOutcome.Moderation
                // Any other status is reported as unknown rather than refused.
                TestStatusId.Draft,
                TestStatusId.Rejected,
                is TestStatusId.Unknown,
                    -> SubmissionOutcome.Unknown
            }
        }

    override suspend fun delete(serverId: String): ApiResult<Unit> = api.delete(serverId)

    /**
     * Published tests are not autosaved, which matches write sending them through save instead of
     * saveDraft.
     */
    override fun autosaves(snapshot: DraftSnapshot): Boolean =
        TestEditorFormat.document(snapshot).status != TestStatus.Published

    /**
     * Copies the document with its status reset to Draft and keeps its display data, so a
     * published test can start over as a new draft. A snapshot in a format this build cannot read
     * raises IllegalStateException through error.
     */
    override fun asNew(snapshot: DraftSnapshot): DraftSnapshot = when (val read = TestEditorFormat.read(snapshot)) {
        is StoredTestRead.Read -> TestEditorFormat.snapshot(
            read.document.copy(status = TestStatus.Draft),
            read.display,
        )
        is StoredTestRead.UnsupportedFormat -> error(
            "A test snapshot of format ${read.format} is not this build's",
        )
    }

    override suspend fun read(serverId: String): ApiResult<RemoteDraft> =
        when (val result = api.read(serverId)) {
            is ApiResult.Success -> ApiResult.Success(result.value.toRemoteDraft())
            is ApiResult.Failure -> result
        }

    /**
     * Maps a successful save through [done], and the test a conflict carries
     * into a [RemoteDraft].
     */
    private fun <T> ApiResult<Guarded<TestSaveResult, EditorTest>>.guarded(
        done: (TestSaveResult) -> T,
    ): ApiResult<Guarded<T, RemoteDraft>> = when (this) {
        is ApiResult.Failure -> this
        is ApiResult.Success -> ApiResult.Success(
            when (val guarded = value) {
                is Guarded.Done -> Guarded.Done(done(guarded.value))
                is Guarded.RevisionConflict -> Guarded.RevisionConflict(guarded.error, guarded.current.toRemoteDraft())
                is Guarded.OtherConflict -> Guarded.OtherConflict(
                    error = guarded.error,
                    reason = guarded.reason,
                    current = when (val current = guarded.current) {
                        // Absent carries no test, so it is reused as is. Only Present needs its
                        // test converted to a RemoteDraft.
                        ConflictCurrent.Absent -> ConflictCurrent.Absent
                        is ConflictCurrent.Present -> ConflictCurrent.Present(current.value.toRemoteDraft())
                    },
                )
            },
        )
    }
}
