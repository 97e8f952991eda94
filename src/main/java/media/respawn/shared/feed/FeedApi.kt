/*
 * Turns each FeedQuery into a request on the shared ApiClient and returns the decoded Feed inside
 * an ApiResult. Most queries go through feed, which sets the view, then the query's own filter,
 * then the optional cursor. Following uses its own endpoint and rebuilds its FollowingFeed reply
 * as a Feed. Game results pass through withoutTestSlots, which turns a success that carries test
 * slots into a contract violation. Failures from execute are returned unchanged.
 */
package media.respawn.shared.feed

import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.parameter
import io.ktor.client.request.url

import media.respawn.shared.api.ContractOperation
import media.respawn.shared.api.models.Feed
import media.respawn.shared.api.models.FeedView
import media.respawn.shared.api.models.FollowingFeed
import media.respawn.shared.net.ApiClient
import media.respawn.shared.net.ApiResult

/** The [FeedSource] backed by the [ApiClient]; failures come back as the shared [ApiResult]. */
internal class FeedApi(private val client: ApiClient) : FeedSource {

    override suspend fun page(query: FeedQuery, cursor: String?): ApiResult<Feed> =
        when (query) {
            // Following skips feed because its endpoint and response model differ.
            FeedQuery.Following -> following(cursor)
            is FeedQuery.Popular -> feed(FeedView.POPULAR, cursor) {
                parameter("period", query.period.value)
            }
            FeedQuery.New -> feed(FeedView.NEW, cursor) {}
            is FeedQuery.Category -> feed(FeedView.NEW, cursor) {
                parameter("category", query.slug)
            }
            is FeedQuery.Tag -> feed(FeedView.NEW, cursor) {
                parameter("tag", query.slug)
            }
            is FeedQuery.Game -> withoutTestSlots(
                feed(FeedView.NEW, cursor) { parameter("game", query.slug) },
            )
        }

    // A game's feed must not carry test slots; a populated one is reported as a contract violation.
    private fun withoutTestSlots(result: ApiResult<Feed>): ApiResult<Feed> =
        if (result is ApiResult.Success && result.value.testSlots.isNotEmpty()) {
            // The request itself succeeded, so the violation is reported with status 200 and takes
            // the place of the successful result.
            client.contractViolations.violation(
                operation = ContractOperation.GET_FEED,
                status = HTTP_OK,
                reason = "A game's feed has test slots",
            )
        } else {
            result
        }

    /**
     * The cursor is added only when it is non-null, so a null cursor asks for the first page.
     */
    private suspend fun feed(
        view: FeedView,
        cursor: String?,
        filter: HttpRequestBuilder.() -> Unit,
    ): ApiResult<Feed> =
        client.execute(
            request = {
                url("feed")
                parameter("view", view.value)
                filter()
                if (cursor != null) parameter("cursor", cursor)
            },
            decode = { it.body() },
        )

    /**
     * A success is copied into a Feed with its items and next cursor, null third and an empty list
     * last.
     */
    private suspend fun following(cursor: String?): ApiResult<Feed> =
        when (
            val result = client.execute(
                request = {
                    url("feed/following")
                    if (cursor != null) parameter("cursor", cursor)
                },
                decode = { it.body<FollowingFeed>() },
            )
        ) {
            is ApiResult.Success -> ApiResult.Success(
                Feed(
                    result.value.items,
                    result.value.nextCursor,
                    null,
                    emptyList(),
                ),
            )
            is ApiResult.Failure -> result
        }

    private companion object {
        const val HTTP_OK = 200
    }
}
