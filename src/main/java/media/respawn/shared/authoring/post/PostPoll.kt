package media.respawn.shared.authoring.post

import media.respawn.shared.api.models.EditorPoll
import media.respawn.shared.authoring.EditorMetaApi
import media.respawn.shared.net.ApiResult
import media.respawn.shared.net.Guarded

// An error status below SERVER_ERROR, other than UNAUTHORIZED, is a refusal; any other failure
// is reported as failed.
private const val SERVER_ERROR = 500
/**
 * A 401 is below 500 but is kept out of refusals, so 409 is Refused while 401 and 503 are Failed.
 */
private const val UNAUTHORIZED = 401

/**
 * Writes [edit] to the post's poll through [meta] and reports the server's verdict as a
 * [PollOutcome]. Deleting without a [baseRevision] makes no call and counts as saved.
 */
suspend fun writePoll(
    meta: EditorMetaApi,
    postId: String,
    baseRevision: String?,
    edit: PollEdit,
): PollOutcome = when (edit) {
    is PollEdit.Set -> pollOutcome(
        meta.setPoll(postId = postId, baseRevision = baseRevision, question = edit.question, options = edit.options),
        written = { it },
    )
    PollEdit.Delete -> if (baseRevision == null) {
        // Nothing to delete against.
        PollOutcome.Saved(poll = null)
    } else {
        // A completed delete leaves no current poll, so the payload is ignored and Saved carries
        // null.
        pollOutcome(meta.deletePoll(postId, baseRevision), written = { null })
    }
}

/**
 * Reads a transport result as a poll outcome. [written] projects the payload of a completed
 * write to the poll that is now current.
 */
private inline fun <T> pollOutcome(
    result: ApiResult<Guarded<T, EditorPoll?>>,
    written: (T) -> EditorPoll?,
): PollOutcome = when (result) {
    is ApiResult.Failure ->
        if (result is ApiResult.Error && result.error.status < SERVER_ERROR && result.error.status != UNAUTHORIZED) {
            // Only ApiResult.Error carries a status; every other failure kind reaches Failed.
            PollOutcome.Refused(result.error)
        } else {
            // The whole result is kept, so the caller can still tell transport failures, 401 and
            // server errors apart.
            PollOutcome.Failed(result)
        }
    is ApiResult.Success -> when (val guarded = result.value) {
        is Guarded.Done -> PollOutcome.Saved(written(guarded.value))
        is Guarded.RevisionConflict -> PollOutcome.Conflict(guarded.current)
        is Guarded.OtherConflict -> PollOutcome.Refused(guarded.error)
    }
}
