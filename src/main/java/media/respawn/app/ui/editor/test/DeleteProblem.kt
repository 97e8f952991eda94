package media.respawn.app.ui.editor.test

import media.respawn.shared.net.ApiError
import media.respawn.shared.net.ApiResult

/** Why a question delete did not go through. */
sealed interface DeleteProblem {
    /** The server refused the delete. */
    data class Refused(val error: ApiError) : DeleteProblem

    /** No answer arrived, so the outcome is unknown. */
    data class Unanswered(val failure: ApiResult.Failure) : DeleteProblem
}
