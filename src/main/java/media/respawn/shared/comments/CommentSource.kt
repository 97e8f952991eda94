package media.respawn.shared.comments

import media.respawn.shared.api.models.CommentContext
import media.respawn.shared.api.models.CommentReplyPage
import media.respawn.shared.api.models.CommentThreadPage
import media.respawn.shared.api.models.LatestComments
import media.respawn.shared.net.ApiResult

/**
 * The read calls a comment reader makes against the API.
 */
public interface CommentSource {

    /**
     * A null [cursor] requests the first page, as with the cursor of [CommentWriteSource.gifStickers].
     */
    public suspend fun threads(
        target: CommentsTarget,
        sort: CommentSort,
        cursor: String?,
    ): ApiResult<CommentThreadPage>

    public suspend fun replies(id: String, cursor: String?): ApiResult<CommentReplyPage>

    /**
     * [locate] calls this to find where a comment lives; a failure becomes
     * [CommentLocation.Failed].
     */
    public suspend fun comment(id: String): ApiResult<CommentContext>

    public suspend fun latest(): ApiResult<LatestComments>
}
