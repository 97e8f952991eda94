package media.respawn.shared.blocks

import media.respawn.shared.net.ApiResult

/**
 * Why a block write did not settle.
 */
sealed interface BlockFailure {
    /** Not signed in. */
    data object SignInRequired : BlockFailure
    /** The target is the member themselves. */
    data object Self : BlockFailure
    /** The target user no longer exists. */
    data object UserGone : BlockFailure
    /** Rate limited; [retryAfterSeconds] is the wait, if one was given. */
    data class RateLimited(val retryAfterSeconds: Long?) : BlockFailure
    /** Every other failure, carried as-is. */
    data class Failed(val failure: ApiResult.Failure) : BlockFailure
}
