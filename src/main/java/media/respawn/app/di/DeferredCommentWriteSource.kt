/*
 * Implements CommentWriteSource over a CommentsApi factory, the same lazy commentsApi the read
 * side uses. Every argument, including the idempotency key on create and the base revision on
 * update, passes through unchanged, so a caller that repeats a create with the same key sends that
 * key again. The container wraps it in TrackedCommentWriteSource.
 */
package media.respawn.app.di

import media.respawn.shared.api.models.CreateCommentInput
import media.respawn.shared.api.models.GifStickerCategory
import media.respawn.shared.comments.AttachmentEdit
import media.respawn.shared.comments.CommentWriteSource
import media.respawn.shared.comments.CommentsApi

// Resolves the API lazily on every call.
internal class DeferredCommentWriteSource(private val api: () -> CommentsApi) : CommentWriteSource {
    override suspend fun create(
        idempotencyKey: String,
        input: CreateCommentInput,
    ) = api().create(idempotencyKey, input)

    override suspend fun update(
        id: String,
        content: String,
        baseRevision: Int,
        attachment: AttachmentEdit,
    ) = api().update(id, content, baseRevision, attachment)

    override suspend fun delete(id: String) = api().delete(id)

    override suspend fun gifStickers(
        query: String?,
        category: GifStickerCategory?,
        cursor: String?,
    ) = api().gifStickers(query, category, cursor)
}
