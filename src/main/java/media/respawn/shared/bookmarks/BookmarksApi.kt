/*
 * Fetches bookmark pages and adds or removes single bookmarks over HTTP through ApiClient,
 * decoding each response body into the API model. The page request carries a fixed page size, an
 * optional sync point and an optional cursor, while add and remove share one path builder and
 * differ only in method.
 */
package media.respawn.shared.bookmarks

import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.parameter
import io.ktor.client.request.url
import io.ktor.http.HttpMethod
import io.ktor.http.encodeURLPathPart

import media.respawn.shared.api.models.BookmarkPage
import media.respawn.shared.api.models.BookmarkState
import media.respawn.shared.net.ApiClient
import media.respawn.shared.net.ApiResult

/** HTTP implementation of [BookmarkSource]. */
public class BookmarksApi(private val client: ApiClient) : BookmarkSource {
    override suspend fun page(
        since: BookmarkSyncPoint?,
        cursor: String?,
    ): ApiResult<BookmarkPage> =
        client.execute({
            url("me/bookmarks")
            parameter("limit", PAGE_SIZE)
            // Revision and epoch are sent together or not at all, depending only on whether a sync
            // point is given.
            if (since != null) {
                parameter("since", since.revision)
                parameter("epoch", since.epoch)
            }
            if (cursor != null) parameter("cursor", cursor)
        }) { it.body() }

    override suspend fun add(postId: String): ApiResult<BookmarkState> =
        client.execute({
            method = HttpMethod.Put
            bookmark(postId)
        }) { it.body() }

    override suspend fun remove(postId: String): ApiResult<BookmarkState> =
        client.execute({
            method = HttpMethod.Delete
            bookmark(postId)
        }) { it.body() }

    /** Points the request at one bookmark, encoding the id as a path part. */
    private fun HttpRequestBuilder.bookmark(postId: String) {
        // A blank id throws IllegalArgumentException from inside the request builder.
        require(postId.isNotBlank()) { "Post id must not be blank" }
        // Encoding keeps the id as one path segment, so an id such as "a/b" becomes "a%2Fb".
        url("me/bookmarks/${postId.encodeURLPathPart()}")
    }

    private companion object {
        /** Entries requested per page. */
        const val PAGE_SIZE = 100
    }
}
