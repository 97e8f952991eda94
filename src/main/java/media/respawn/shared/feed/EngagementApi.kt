/*
 * Implements the engagement sink over the shared API client: each batch becomes one JSON POST, and
 * the client's ApiResult is returned unchanged.
 */
package media.respawn.shared.feed

import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.contentType

import media.respawn.shared.api.models.EngagementBatch
import media.respawn.shared.net.ApiClient
import media.respawn.shared.net.ApiResult

/** Posts batches as JSON to `engagement`, ignoring the response body. */
class EngagementApi(private val client: ApiClient) : EngagementSink {
    override suspend fun send(batch: EngagementBatch): ApiResult<Unit> {
        // An empty batch or one over 50 events throws IllegalArgumentException before any request,
        // matching the tracker's MAX_BATCH of 50.
        require(batch.events.size in 1..50) { "A batch holds 1..50 events, got ${batch.events.size}" }
        return client.execute<Unit>(
            request = {
                method = HttpMethod.Post
                url("engagement")
                contentType(ContentType.Application.Json)
                setBody(batch)
            },
            decode = {},
        )
    }
}
