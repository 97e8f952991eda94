/*
 * Carries out comment reading and writing over HTTP by turning each call into a request on the
 * injected ApiClient and decoding the JSON response into the matching model. Reads, create, delete
 * and GIF/sticker search go through client.execute. Only update uses executeGuarded, which also
 * receives the Comment serializer. Comment ids and target refs are URL-encoded as path parts
 * before being placed in a path. No state is kept between calls apart from the client.
 */
package media.respawn.shared.comments

import io.ktor.client.call.body
import io.ktor.client.request.header
import io.ktor.client.request.parameter
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.contentType
import io.ktor.http.encodeURLPathPart
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import media.respawn.shared.api.models.Comment
import media.respawn.shared.api.models.CommentContext
import media.respawn.shared.api.models.CommentReplyPage
import media.respawn.shared.api.models.CommentThreadPage
import media.respawn.shared.api.models.CreateCommentInput
import media.respawn.shared.api.models.GifStickerCategory
import media.respawn.shared.api.models.GifStickerPage
import media.respawn.shared.api.models.LatestComments
import media.respawn.shared.net.ApiClient
import media.respawn.shared.net.ApiResult
import media.respawn.shared.net.Guarded

class CommentsApi(
    private val client: ApiClient,
) : CommentSource, CommentWriteSource {
    /**
     * The target kind picks the path segment. For example, a Post with ref "a b" produces
     * posts/a%20b/comments. The cursor parameter is added only when non-null, so a first-page
     * request carries just sort.
     */
    override suspend fun threads(
        target: CommentsTarget,
        sort: CommentSort,
        cursor: String?,
    ): ApiResult<CommentThreadPage> =
        client.execute(
            request = {
                val segment = when (target) {
                    is CommentsTarget.Post -> "posts"
                    is CommentsTarget.Test -> "tests"
                }
                url("$segment/${target.ref.encodeURLPathPart()}/comments")
                parameter("sort", sort.raw)
                if (cursor != null) parameter("cursor", cursor)
            },
            decode = { response -> response.body<CommentThreadPage>() },
        )

    override suspend fun comment(id: String): ApiResult<CommentContext> =
        client.execute(
            request = { url(id.commentPath()) },
            decode = { response -> response.body<CommentContext>() },
        )

    override suspend fun replies(id: String, cursor: String?): ApiResult<CommentReplyPage> =
        client.execute(
            request = {
                url("${id.commentPath()}/replies")
                if (cursor != null) parameter("cursor", cursor)
            },
            decode = { response -> response.body<CommentReplyPage>() },
        )

    override suspend fun latest(): ApiResult<LatestComments> =
        client.execute(
            request = { url("comments/latest") },
            decode = { response -> response.body<LatestComments>() },
        )

    override suspend fun create(
        idempotencyKey: String,
        input: CreateCommentInput,
    ): ApiResult<Comment> {
        // A blank key throws IllegalArgumentException before any request is built, so callers get
        // an exception rather than an ApiResult.
        require(idempotencyKey.isNotBlank()) { "Idempotency key must not be blank" }
        return client.execute(
            request = {
                method = HttpMethod.Post
                url("comments")
                header(IDEMPOTENCY_KEY, idempotencyKey)
                contentType(ContentType.Application.Json)
                setBody(input)
            },
            decode = { response -> response.body<Comment>() },
        )
    }

    /**
     * The body is built by hand as a JSON object rather than serialized from a model, so the
     * attachment key can be omitted, set to null or named by the attachment itself.
     */
    override suspend fun update(
        id: String,
        content: String,
        baseRevision: Int,
        attachment: AttachmentEdit,
    ): ApiResult<Guarded<Comment, Comment>> =
        client.executeGuarded(
            request = {
                method = HttpMethod.Patch
                url(id.commentPath())
                val payload = buildJsonObject {
                    put("content", content)
                    put("baseRevision", baseRevision)
                    // Keep writes no attachment key at all. Remove sends an explicit JSON null
                    // under attachmentId. Replace puts the attachment's id under whatever field
                    // name the attachment carries.
                    when (attachment) {
                        AttachmentEdit.Keep -> Unit
                        AttachmentEdit.Remove -> put("attachmentId", JsonNull)
                        is AttachmentEdit.Replace -> {
                            put(attachment.attachment.field, attachment.attachment.id)
                        }
                    }
                }
                contentType(ContentType.Application.Json)
                setBody(payload)
            },
            Comment.serializer(),
            decode = { response -> response.body<Comment>() },
        )

    /**
     * The decoder ignores the response body, so a successful delete yields Unit.
     */
    override suspend fun delete(id: String): ApiResult<Unit> =
        client.execute(
            request = {
                method = HttpMethod.Delete
                url(id.commentPath())
            },
            decode = {},
        )

    override suspend fun gifStickers(
        query: String?,
        category: GifStickerCategory?,
        cursor: String?,
    ): ApiResult<GifStickerPage> =
        client.execute(
            request = {
                url("gif-stickers")
                query?.trim()?.takeIf { it.isNotEmpty() }?.let { parameter("q", it) }
                category?.let { parameter("category", it.value) }
                cursor?.let { parameter("cursor", it) }
            },
            decode = { response -> response.body<GifStickerPage>() },
        )

    /**
     * Shared by comment, replies, update and delete. A blank id throws IllegalArgumentException
     * from inside the request builder. Otherwise the id is encoded as a path part, so "42" becomes
     * comments/42.
     */
    private fun String.commentPath(): String {
        require(isNotBlank()) { "Comment id must not be blank" }
        return "comments/${encodeURLPathPart()}"
    }

    private companion object {
        /**
         * Header name under which create sends the caller's idempotency key.
         */
        const val IDEMPOTENCY_KEY = "Idempotency-Key"
    }
}
