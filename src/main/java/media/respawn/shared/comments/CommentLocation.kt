package media.respawn.shared.comments

import media.respawn.shared.api.models.CommentContext
import media.respawn.shared.net.ApiResult

/**
 * Where a comment is.
 */
public sealed interface CommentLocation {
    /** Found: the target hosting the comment, with the comment's context. */
    public data class Found(val target: CommentsTarget, val context: CommentContext) : CommentLocation

    /** Outside the app: the comment's URL. */
    public data class OffApp(val url: String) : CommentLocation

    /** Failed to find it. */
    public data class Failed(val failure: ApiResult.Failure) : CommentLocation
}
