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

public suspend fun CommentSource.locate(id: String): CommentLocation =
    when (val result = comment(id)) {
        is ApiResult.Failure -> CommentLocation.Failed(result)
        is ApiResult.Success -> {
            val ctx = result.value
            val target = CommentsTarget.of(ctx.target)
            if (target != null) {
                CommentLocation.Found(target, ctx)
            } else {
                // Targets with no in-app screen fall back to the target's URL, anchored at the
                // comment.
                CommentLocation.OffApp("${ctx.target.url}#comment-${ctx.comment.id}")
            }
        }
    }
