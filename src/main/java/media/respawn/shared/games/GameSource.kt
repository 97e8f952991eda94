/*
 * Declares the suspend operations that supply game data, each wrapping its payload in an ApiResult
 * that callers branch on as success or failure.
 */
package media.respawn.shared.games

import media.respawn.shared.api.models.GameCalendar
import media.respawn.shared.api.models.GameCatalogPage
import media.respawn.shared.api.models.GameDetail
import media.respawn.shared.api.models.GameFacet
import media.respawn.shared.api.models.GameFacets
import media.respawn.shared.api.models.GamePriceHistory
import media.respawn.shared.api.models.SimilarGames
import media.respawn.shared.net.ApiResult

/** Where game data comes from. */
interface GameSource {
    /**
     * One month's calendar; its items feed releaseDays, calendarPlatforms, upcomingReleases and
     * recentReleases.
     */
    suspend fun calendar(month: CalendarMonth): ApiResult<GameCalendar>

    suspend fun facet(ref: GameFacetRef): ApiResult<GameFacet>

    suspend fun facets(): ApiResult<GameFacets>

    /**
     * The cursor is nullable, and the same filter type also drives count.
     */
    suspend fun catalog(filter: GameFilter, cursor: String?): ApiResult<GameCatalogPage>

    suspend fun count(filter: GameFilter): ApiResult<Int>

    suspend fun game(slug: String): ApiResult<GameDetail>

    /**
     * Its history supplies the points that PriceSteps draws.
     */
    suspend fun prices(slug: String): ApiResult<GamePriceHistory>

    suspend fun similar(slug: String): ApiResult<SimilarGames>
}
