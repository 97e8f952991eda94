package media.respawn.shared.authoring

import media.respawn.shared.net.ApiResult

/**
 * The autopost toggle as an editor holds it.
 */
sealed interface AutopostState {
    data object Loading : AutopostState
    /**
     * Unlike Failed, this failure sits beside a value that can still be shown.
     */
    data class Loaded(val value: Autopost, val saving: Boolean = false, val failure: ApiResult.Failure? = null) : AutopostState
    data class Failed(val failure: ApiResult.Failure) : AutopostState
}
