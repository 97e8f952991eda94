package media.respawn.shared.authoring.post

import media.respawn.shared.net.ApiError
import media.respawn.shared.net.ApiResult

/** Outcome of deleting a draft. */
public sealed interface DeleteOutcome {
    /**
     * Only Failed and Refused carry a cause; the other outcomes are payload-free singletons with
     * no further detail.
     */
    public data object Deleted : DeleteOutcome

    /** The delete request failed with [failure]. */
    public data class Failed(val failure: ApiResult.Failure) : DeleteOutcome

    /** The delete was refused with [error]. */
    public data class Refused(val error: ApiError) : DeleteOutcome

    public data object NotAllowed : DeleteOutcome

    public data object Locked : DeleteOutcome

    public data object Closed : DeleteOutcome
}
