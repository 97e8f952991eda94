package media.respawn.shared.authoring.post

import media.respawn.shared.net.ApiError
import media.respawn.shared.net.ApiResult

/** The outcome of a live-draft mutation. */
sealed interface LiveDraftOutcome {
    /** The mutation succeeded; [post] is the entity, if one was returned. */
    data class Done(val post: PostMeta?) : LiveDraftOutcome

    /** The draft is locked. */
    data object Locked : LiveDraftOutcome

    /** The mutation conflicted with another one. */
    data object Conflict : LiveDraftOutcome

    /** The caller is not allowed to do this. */
    data object NotAllowed : LiveDraftOutcome

    /** The resource is gone. */
    data object Gone : LiveDraftOutcome

    /** The draft is closed. */
    data object Closed : LiveDraftOutcome

    /** The server refused the mutation with [error]. */
    data class Refused(val error: ApiError) : LiveDraftOutcome

    /** Any other failure. */
    data class Failed(val failure: ApiResult.Failure) : LiveDraftOutcome
}
