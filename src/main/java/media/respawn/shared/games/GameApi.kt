/*
 * Implements the game data source by turning each call into ApiClient.execute with a
 * request-builder lambda and a body-decoding lambda. Catalog and count send the same facet and
 * sort query parameters; count adds limit 1 and keeps only the page's total. Per-game endpoints
 * build their path through gamePath, which rejects blank slugs and encodes the slug as one
 * segment.
 */
package media.respawn.shared.games

import io.ktor.client.call.body
import io.ktor.client.request.parameter
import io.ktor.client.request.url
import io.ktor.http.encodeURLPathPart
import media.respawn.shared.api.models.GameCalendar
import media.respawn.shared.api.models.GameCatalogPage
import media.respawn.shared.api.models.GameDetail
import media.respawn.shared.api.models.GameFacet
import media.respawn.shared.api.models.GameFacets
import media.respawn.shared.api.models.GamePriceHistory
import media.respawn.shared.api.models.SimilarGames
import media.respawn.shared.net.ApiClient
import media.respawn.shared.net.ApiResult

private const val MONTHS = 12

/**
 * Live [GameSource] backed by [ApiClient].
 */
class GameApi(private val client: ApiClient) : GameSource {

    override suspend fun catalog(
        filter: GameFilter,
        cursor: String?,
    ): ApiResult<GameCatalogPage> =
        client.execute({
            url("games")
            // Each facet becomes a parameter named by its kind's param, so facets of one kind
            // repeat that name.
            filter.facets.forEach { parameter(it.kind.param, it.slug) }
            parameter("sort", filter.sort.raw)
            // A null cursor leaves the parameter out.
            cursor?.let { parameter("cursor", it) }
        }) { it.call.body<GameCatalogPage>() }

    /**
     * Success is reduced to the page's total; a Failure is returned unchanged.
     */
    override suspend fun count(filter: GameFilter): ApiResult<Int> =
        // limit=1 + the page's `total` = the live result count.
        when (val result = client.execute({
            url("games")
            filter.facets.forEach { parameter(it.kind.param, it.slug) }
            parameter("sort", filter.sort.raw)
            parameter("limit", 1)
        }) { it.call.body<GameCatalogPage>() }) {
            is ApiResult.Success -> ApiResult.Success(result.value.total)
            is ApiResult.Failure -> result
        }

    override suspend fun facets(): ApiResult<GameFacets> =
        client.execute({ url("games/facets") }) { it.call.body<GameFacets>() }

    override suspend fun facet(ref: GameFacetRef): ApiResult<GameFacet> =
        client.execute({ url("games/${ref.kind.section}/${ref.slug.encodeURLPathPart()}") }) {
            it.call.body<GameFacet>()
        }

    override suspend fun game(slug: String): ApiResult<GameDetail> =
        client.execute({ url(gamePath(slug)) }) { it.call.body<GameDetail>() }

    /**
     * Prices and similar append a fixed sub-segment to the game path.
     */
    override suspend fun prices(slug: String): ApiResult<GamePriceHistory> =
        client.execute({ url("${gamePath(slug)}/prices") }) { it.call.body<GamePriceHistory>() }

    override suspend fun similar(slug: String): ApiResult<SimilarGames> =
        client.execute({ url("${gamePath(slug)}/similar") }) { it.call.body<SimilarGames>() }

    override suspend fun calendar(month: CalendarMonth): ApiResult<GameCalendar> =
        client.execute({
            url("games/calendar")
            // Year and month go as separate integer parameters, with month in 1..12 as
            // CalendarMonth enforces.
            parameter("year", month.year)
            parameter("month", month.month)
        }) { it.call.body<GameCalendar>() }

    /** Path of a game, with its non-blank slug encoded as one path segment. */
    private fun gamePath(slug: String): String {
        // A blank slug such as "  " throws IllegalArgumentException before any path is built.
        require(slug.isNotBlank()) { "Game slug must not be blank" }
        return "games/${slug.encodeURLPathPart()}"
    }
}
