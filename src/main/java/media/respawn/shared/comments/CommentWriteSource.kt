/*
 * Declares the write calls for comments: create, a revision-checked update, delete and a paged GIF
 * sticker search, each answering with an ApiResult.
 */
package media.respawn.shared.comments

import media.respawn.shared.api.models.Comment
import media.respawn.shared.api.models.CreateCommentInput
import media.respawn.shared.api.models.GifStickerCategory
import media.respawn.shared.api.models.GifStickerPage
import media.respawn.shared.net.ApiResult
import media.respawn.shared.net.Guarded

/**
 * The write calls a comment writer makes against the API; the sibling of [CommentSource].
 */
public interface CommentWriteSource {

    /**
     * CommentWriter reuses the same idempotencyKey when a send of an unchanged draft is retried.
     */
    public suspend fun create(idempotencyKey: String, input: CreateCommentInput): ApiResult<Comment>

    /**
     * A stale baseRevision comes back inside the Guarded answer as a conflict, not as an ApiResult
     * error.
     */
    public suspend fun update(
        id: String,
        content: String,
        baseRevision: Int,
        attachment: AttachmentEdit,
    ): ApiResult<Guarded<Comment, Comment>>

    public suspend fun delete(id: String): ApiResult<Unit>

    public suspend fun gifStickers(
        query: String?,
        category: GifStickerCategory?,
        cursor: String?,
    ): ApiResult<GifStickerPage>
}
