package media.respawn.shared.authoring.post

import media.respawn.shared.api.models.UgcRulesStatus
import media.respawn.shared.net.ApiError
import media.respawn.shared.net.ApiResult

/**
 * The result of submitting a post for publishing.
 */
sealed interface SubmitOutcome {
    /** Published. [post] holds the published post, if one was returned. */
    data class Sent(val post: PostMeta?) : SubmitOutcome

    /** The post was not ready to be published.
     *
     * @property checklist what is missing.
     */
    data class NotReady(val checklist: List<PostIssue>) : SubmitOutcome

    /** The submit conflicted with the current state of the post. */
    data object Conflict : SubmitOutcome

    /** The rules have to be accepted before the post can be published. */
    data class RulesRequired(val rules: UgcRulesStatus) : SubmitOutcome

    /** The server refused the submit with [error]. */
    data class Refused(val error: ApiError) : SubmitOutcome

    /** The post no longer exists. */
    data object Gone : SubmitOutcome

    /** The post is locked and cannot be submitted right now. */
    data object Locked : SubmitOutcome

    /** The request failed with [failure]. */
    data class Failed(val failure: ApiResult.Failure) : SubmitOutcome

    /** Submitting is closed. */
    data object Closed : SubmitOutcome
}
