package media.respawn.shared.authoring.post

import media.respawn.shared.api.models.EditorPoll
import media.respawn.shared.net.ApiError
import media.respawn.shared.net.ApiResult

/** How one poll save ended. */
sealed interface PollOutcome {

    /** The poll was saved. */
    data class Saved(val poll: EditorPoll?) : PollOutcome

    /** Not saved; the edit was refused with [error]. */
    data class Refused(val error: ApiError) : PollOutcome

    /** Not saved because of [failure]. */
    data class Failed(val failure: ApiResult.Failure) : PollOutcome

    /** The site's poll has moved since we read it. */
    data class Conflict(val site: EditorPoll?) : PollOutcome

    /** The poll is locked. */
    data object Locked : PollOutcome

    /** The post is not ready for a poll yet. */
    data object NotReady : PollOutcome
}
