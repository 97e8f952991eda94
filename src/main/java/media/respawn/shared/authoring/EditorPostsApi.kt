/*
 * Wraps the editor post endpoints on top of ApiClient and holds no state beyond that client. Each
 * method builds its request in a lambda and hands it to execute or executeGuarded, together with a
 * decoder for the success body. The guarded verbs (autosave, save, discardDraft and submit) also
 * pass EditorPost's serializer as current, so a conflicting response decodes as the server's post.
 * Every path starts from POSTS, and per-post paths go through postPath.
 */
package media.respawn.shared.authoring

import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.parameter
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.contentType
import media.respawn.shared.api.models.EditorPost
import media.respawn.shared.api.models.PostCreateInput
import media.respawn.shared.api.models.PostSaveResult
import media.respawn.shared.api.models.PostSubmitInput
import media.respawn.shared.api.models.PostWriteInput
import media.respawn.shared.net.ApiClient
import media.respawn.shared.net.ApiResult
import media.respawn.shared.net.Guarded

/**
 * `/editor/posts` — the editor surface: create / read / autosave /
 * save / discardDraft / submit / delete. The guarded verbs decode a
 * conflicting response with the [EditorPost] serializer.
 */
class EditorPostsApi(private val client: ApiClient) {

    /** `POST /editor/posts` — creates a post, reporting whether the server replayed the request. */
    suspend fun create(idempotencyKey: String, input: PostCreateInput): ApiResult<Creation<EditorPost>> =
        client.execute(
            {
                method = HttpMethod.Post
                url(POSTS)
                // The caller's key travels with the request, so the Idempotent-Replayed response
                // header can tell a replayed creation from a new one. When that header is absent,
                // CreationReplay.of receives null.
                idempotencyKey(idempotencyKey)
                contentType(ContentType.Application.Json)
                setBody(input)
            },
        ) { response ->
            Creation(response.body<EditorPost>(), CreationReplay.of(response.headers["Idempotent-Replayed"]))
        }

    /** `GET /editor/posts/{id}`. */
    suspend fun read(id: String): ApiResult<EditorPost> =
        client.execute({ url(postPath(id)) }) { it.body<EditorPost>() }

    /** `PUT /editor/posts/{id}/draft` — autosave. */
    suspend fun autosave(id: String, input: PostWriteInput): ApiResult<Guarded<PostSaveResult, EditorPost>> =
        client.executeGuarded(
            {
                method = HttpMethod.Put
                // Autosave writes to the draft subresource, while save writes to the post path
                // itself. Both send the same PostWriteInput body and decode a PostSaveResult.
                url("${postPath(id)}/draft")
                contentType(ContentType.Application.Json)
                setBody(input)
            },
            current = EditorPost.serializer(),
            decode = { it.body<PostSaveResult>() },
        )

    /** `PUT /editor/posts/{id}` — save. */
    suspend fun save(id: String, input: PostWriteInput): ApiResult<Guarded<PostSaveResult, EditorPost>> =
        client.executeGuarded(
            {
                method = HttpMethod.Put
                url(postPath(id))
                contentType(ContentType.Application.Json)
                setBody(input)
            },
            current = EditorPost.serializer(),
            decode = { it.body<PostSaveResult>() },
        )

    /** `DELETE /editor/posts/{id}/draft` — discards the draft; returns the post. */
    suspend fun discardDraft(id: String, baseRevision: String): ApiResult<Guarded<EditorPost, EditorPost>> =
        client.executeGuarded(
            {
                method = HttpMethod.Delete
                url("${postPath(id)}/draft")
                // This DELETE sets no body, so the base revision goes in the query string under
                // BASE_REVISION, after passing through nonBlank.
                parameter(BASE_REVISION, nonBlank("baseRevision", baseRevision))
            },
            current = EditorPost.serializer(),
            decode = { it.body<EditorPost>() },
        )

    /** `POST /editor/posts/{id}/submit` — guarded submit; returns the post. */
    suspend fun submit(id: String, baseRevision: String): ApiResult<Guarded<EditorPost, EditorPost>> =
        client.executeGuarded(
            {
                method = HttpMethod.Post
                url("${postPath(id)}/submit")
                // Submit carries the base revision in a JSON body wrapped in PostSubmitInput, not
                // as a query parameter like discardDraft.
                val input = PostSubmitInput(baseRevision)
                contentType(ContentType.Application.Json)
                setBody(input)
            },
            current = EditorPost.serializer(),
            decode = { it.body<EditorPost>() },
        )

    /** `DELETE /editor/posts/{id}`. */
    suspend fun delete(id: String): ApiResult<Unit> =
        client.execute({ method = HttpMethod.Delete; url(postPath(id)) }) { }

    /**
     * The id passes through segment with the label "Post id" before being appended after POSTS and
     * a slash. Every per-post path and its draft and submit variants build on this.
     */
    private fun postPath(id: String): String = "$POSTS/${segment("Post id", id)}"

    private companion object {
        /**
         * This is the single root for every request path here, used both directly by create and
         * through postPath.
         */
        const val POSTS = "editor/posts"
        /**
         * This is the query parameter name read only by discardDraft.
         */
        const val BASE_REVISION = "baseRevision"
    }
}
