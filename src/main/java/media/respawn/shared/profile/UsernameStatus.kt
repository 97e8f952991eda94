package media.respawn.shared.profile

import media.respawn.shared.net.ApiResult

/** How the username field stands. */
sealed interface UsernameStatus {
    data object Empty : UsernameStatus

    /**
     * An availability check is under way and has no result yet.
     */
    data object Checking : UsernameStatus
    data object Current : UsernameStatus
    data object Available : UsernameStatus
    /**
     * [hint] is optional and may be null.
     */
    data class Unavailable(val problem: UsernameProblem, val hint: String?) : UsernameStatus

    /** The availability check could not be completed. */
    data class CheckFailed(val failure: ApiResult.Failure) : UsernameStatus
}
