package media.respawn.shared.profile

import media.respawn.shared.net.ApiResult

/** Why a profile save did not produce a saved profile. */
sealed interface ProfileSaveFailure {
    /** The update was rejected; [messages] describe the violations. */
    data class Invalid(val messages: List<String>) : ProfileSaveFailure

    /** The save was rate-limited; [retryAfterSeconds] is the wait, if known. */
    data class RateLimited(val retryAfterSeconds: Long?) : ProfileSaveFailure

    /** Any other failure. */
    data class Failed(val failure: ApiResult.Failure) : ProfileSaveFailure
}
