/*
 * A sealed set of delete failures: an ApiError, an ApiResult.Failure, or NotAllowed with no data.
 */
package media.respawn.app.ui.editor.post

import media.respawn.shared.net.ApiError
import media.respawn.shared.net.ApiResult

internal sealed interface PostDeleteProblem {

    data class Refused(val error: ApiError) : PostDeleteProblem

    data class Unanswered(val failure: ApiResult.Failure) : PostDeleteProblem

    data object NotAllowed : PostDeleteProblem
}
