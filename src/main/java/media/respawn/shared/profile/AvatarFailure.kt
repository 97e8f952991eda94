package media.respawn.shared.profile

import media.respawn.shared.net.ApiResult
import media.respawn.shared.upload.UploadCheck

/**
 * Why the last avatar change did not happen: the upload was refused ([Refused]), the picked image
 * could not be read ([Unreadable]), the change was rate-limited ([RateLimited]), or any other
 * failure ([Failed]).
 */
sealed interface AvatarFailure {
    /** The picked image could not be read. */
    data object Unreadable : AvatarFailure

    /** The upload was refused; [check] holds the verdict. */
    data class Refused(val check: UploadCheck<AvatarType>) : AvatarFailure

    /**
     * The change was rate-limited. [retryAfterSeconds] is the wait, when one is known.
     */
    data class RateLimited(val retryAfterSeconds: Long?) : AvatarFailure

    /** Any other failure. */
    data class Failed(val failure: ApiResult.Failure) : AvatarFailure
}
