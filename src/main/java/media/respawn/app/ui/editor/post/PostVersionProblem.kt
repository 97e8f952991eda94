package media.respawn.app.ui.editor.post

import media.respawn.shared.api.models.PostVersionBodyError
import media.respawn.shared.net.ApiResult

/** What went wrong getting a version's body. */
sealed interface PostVersionProblem {
    /** The request never produced a body: a transport fault or a structured API error. */
    data class Failed(val failure: ApiResult.Failure) : PostVersionProblem

    /** The version came back without a body. */
    data class NoBody(val error: PostVersionBodyError) : PostVersionProblem

    /** The post cannot be edited, so a version cannot be restored into it. */
    data object NotEditable : PostVersionProblem

    /** The version can only be viewed, not restored. */
    data object ReadOnly : PostVersionProblem
}
