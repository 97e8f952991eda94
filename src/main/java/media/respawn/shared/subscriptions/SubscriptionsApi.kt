/*
 * Implements the subscription source over HTTP. Each call passes the client a request-building
 * block and a mapper that decodes the response body into a page or a state. Status, subscribe and
 * unsubscribe share one path helper and differ only in method: Ktor's default GET, then PUT, then
 * DELETE.
 */
package media.respawn.shared.subscriptions

import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.parameter
import io.ktor.client.request.url
import io.ktor.http.HttpMethod
import io.ktor.http.encodeURLPathPart
import media.respawn.shared.api.models.SubscriptionPage
import media.respawn.shared.api.models.SubscriptionState
import media.respawn.shared.net.ApiClient
import media.respawn.shared.net.ApiResult

class SubscriptionsApi internal constructor(
    private val client: ApiClient,
) : SubscriptionSource {
    override suspend fun list(cursor: String?): ApiResult<SubscriptionPage> =
        client.execute({
            url("me/subscriptions")
            // A null cursor omits the parameter entirely rather than sending it empty.
            cursor?.let { parameter("cursor", it) }
        }) { it.call.body<SubscriptionPage>() }

    override suspend fun status(target: SubscriptionTarget): ApiResult<SubscriptionState> =
        client.execute({ target(target) }) { it.call.body<SubscriptionState>() }

    /** PUT on the target's path. */
    override suspend fun subscribe(target: SubscriptionTarget): ApiResult<SubscriptionState> =
        client.execute({
            method = HttpMethod.Put
            target(target)
        }) { it.call.body<SubscriptionState>() }

    /** DELETE on the target's path. */
    override suspend fun unsubscribe(target: SubscriptionTarget): ApiResult<SubscriptionState> =
        client.execute({
            method = HttpMethod.Delete
            target(target)
        }) { it.call.body<SubscriptionState>() }

    private fun HttpRequestBuilder.target(target: SubscriptionTarget) {
        // The type's raw value goes in unencoded, but the id is path-encoded, so an id like "a/b"
        // becomes "a%2Fb" and stays a single segment.
        url("me/subscriptions/${target.type.raw}/${target.id.encodeURLPathPart()}")
    }
}
