package media.respawn.shared.comments

import media.respawn.shared.net.ApiResult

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
