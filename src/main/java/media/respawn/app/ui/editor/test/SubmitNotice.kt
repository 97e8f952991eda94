package media.respawn.app.ui.editor.test

import media.respawn.shared.net.ApiError
import media.respawn.shared.net.ApiResult

/** Submit outcomes the screen reports to the user. */
sealed interface SubmitNotice {
    data class Unsent(val failure: ApiResult.Failure) : SubmitNotice

    /**
     * Holds only the ApiError, unlike the other cases, which keep the whole ApiResult.Failure.
     */
    data class Refused(val error: ApiError) : SubmitNotice

    data class RulesUnknown(val failure: ApiResult.Failure) : SubmitNotice
}
