/*
 * Implements CommentSource over a CommentsApi factory, forwarding each call with its arguments
 * unchanged. The container shares one instance between comments and latestComments, so whichever
 * calls first builds the lazy commentsApi.
 */
package media.respawn.app.di

import media.respawn.shared.comments.CommentSort
import media.respawn.shared.comments.CommentSource
import media.respawn.shared.comments.CommentsApi
import media.respawn.shared.comments.CommentsTarget

internal class DeferredCommentSource(private val api: () -> CommentsApi) : CommentSource {
    override suspend fun threads(
        target: CommentsTarget,
        sort: CommentSort,
        cursor: String?,
    ) = api().threads(target, sort, cursor)

    override suspend fun comment(id: String) = api().comment(id)

    override suspend fun replies(
        id: String,
        cursor: String?,
    ) = api().replies(id, cursor)

    override suspend fun latest() = api().latest()
}
