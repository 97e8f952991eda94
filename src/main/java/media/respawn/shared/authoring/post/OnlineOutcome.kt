package media.respawn.shared.authoring.post

import media.respawn.shared.net.ApiResult

/** Result of an online editor operation. */
sealed interface OnlineOutcome<out T> {
    /** The operation took effect; [value] is its result. */
    data class Done<T>(val value: T) : OnlineOutcome<T>

    /** The target no longer exists on the server. */
    data object NotOnServer : OnlineOutcome<Nothing>

    /** The target is locked. */
    data object Locked : OnlineOutcome<Nothing>

    /** Any other API failure, returned as data rather than thrown. */
    data class Failed(val failure: ApiResult.Failure) : OnlineOutcome<Nothing>
}
